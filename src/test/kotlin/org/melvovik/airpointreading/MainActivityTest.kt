package org.melvovik.airpointreading

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {
    @Test
    fun startsOnTheHomeScreenAndLoadsTheNavigation() {
        launchApp().use {
            compose.onNodeWithText("AirPoint 点读").assertIsDisplayed()
            // The count must match the sample folder's navigation.json; waitForText polls for up
            // to ten seconds.
            compose.waitForText("已载入 2 个年级")
            compose.onNodeWithText("我的课程（0）").assertIsDisplayed()
        }
    }
}
