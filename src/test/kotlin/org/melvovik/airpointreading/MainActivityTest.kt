package org.melvovik.airpointreading

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val standIns = StandInsRule()
    private val compose = createEmptyComposeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(standIns).around(compose)

    @Test
    fun startsOnTheHomeScreenAndLoadsTheNavigation() {
        launchApp().use {
            compose.onNodeWithText("AirPoint 点读").assertIsDisplayed()
            compose.waitForText("已载入 2 个年级")
            compose.onNodeWithText("我的课程（0）").assertIsDisplayed()
        }
    }
}
