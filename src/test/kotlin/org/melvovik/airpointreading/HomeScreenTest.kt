/*
 * UI tests of the home screen and its course selector. They cover choosing grades and publishers,
 * and adding courses to "my courses", which keeps them across a restart with the newest first.
 * They also check collapsing the list, the confirm step before removing, and that opening a course
 * closes the selector.
 */
package org.melvovik.airpointreading

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest : AppTest() {
    /**
     * Waits for the two grades to load, opens the selector, and waits until the publisher list
     * shows 人教版.
     */
    private fun openNavigation() {
        compose.waitForText("已载入 2 个年级")
        compose.onNodeWithContentDescription("选择同步点读课程").performClick()
        compose.waitForText("人教版")
    }

    /**
     * A null publisher keeps the current one. After the add button is tapped, its description
     * switches to "已在我的课程".
     */
    private fun addCourse(publisher: String?, title: String) {
        if (publisher != null) click(publisher)
        compose.waitForText(title)
        compose.onNodeWithContentDescription("加入我的课程").performClick()
        compose.onNodeWithContentDescription("已在我的课程").assertIsDisplayed()
    }

    @Test
    fun navigationPicksGradesAndPublishersAndCloses() {
        launchApp().use {
            openNavigation()
            compose.onNodeWithText("英语三年级上册").assertIsDisplayed()
            click("外研版")
            compose.waitForIdle()
            // An exact match is needed here, because "英语三年级上册（三起）" contains "英语三年级上册" as a
            // substring.
            assertFalse(compose.hasText("英语三年级上册", substring = false))
            compose.onNodeWithText("英语三年级上册（三起）").assertIsDisplayed()
            click("四年级")
            compose.onNodeWithText("英语四年级上册").assertIsDisplayed()
            click("人教版")
            compose.waitForIdle()
            // After the switch to 人教版, the 四年级 book listed under 外研版 is gone.
            assertFalse(compose.hasText("英语四年级上册"))
            click("三年级")
            compose.onNodeWithText("英语三年级上册（三起）").assertIsDisplayed()
            compose.onNodeWithContentDescription("关闭课程选择").performClick()
            compose.onNodeWithText("我的课程（0）").assertIsDisplayed()
        }
    }

    @Test
    fun addedCoursesShowNewestFirstAndSurviveARestart() {
        launchApp().use {
            compose.waitForText("已载入 2 个年级")
            click("选择同步点读课程")
            addCourse(null, "英语三年级上册")
            addCourse("外研版", "英语三年级上册（三起）")
            // Tapping the marked course removes it and tapping again adds it back, so the count
            // ends at 2.
            compose.onNodeWithContentDescription("已在我的课程").performClick()
            compose.onNodeWithContentDescription("加入我的课程").assertIsDisplayed()
            compose.onNodeWithContentDescription("加入我的课程").performClick()
            compose.onNodeWithContentDescription("关闭课程选择").performClick()
            compose.onNodeWithText("我的课程（2）").assertIsDisplayed()
        }
        // A new launch reads the saved list, which shows that the courses were persisted.
        launchApp().use {
            compose.waitForText("我的课程（2）")
            val texts = compose.screenTexts()
            // indexOf compares whole strings. The later-added (三起) course must come before the
            // first course, so the newest is listed first.
            assertTrue(texts.indexOf("英语三年级上册（三起）") in 0 until texts.indexOf("英语三年级上册"))
            compose.onNodeWithContentDescription("收起我的课程").performClick()
            compose.waitForIdle()
            // Collapsing the section hides its course rows.
            assertFalse(compose.hasText("英语三年级上册", substring = false))
            compose.onNodeWithContentDescription("展开我的课程").performClick()
            click("英语三年级上册（三起）")
            // The sample content has no detail for this course, so opening it shows the HTTP 404
            // error.
            compose.waitForText("HTTP 404")
        }
    }

    @Test
    fun removingAsksFirstAndCancelKeepsTheCourse() {
        launchApp().use {
            openNavigation()
            addCourse(null, "英语三年级上册")
            compose.onNodeWithContentDescription("关闭课程选择").performClick()
            compose.onNodeWithContentDescription("移出我的课程").performClick()
            // Cancelling the confirm dialog leaves the count at 1. Only confirming with "移出"
            // removes the course and brings back the empty-list hint.
            click("取消")
            compose.onNodeWithText("我的课程（1）").assertIsDisplayed()
            compose.onNodeWithContentDescription("移出我的课程").performClick()
            click("移出")
            compose.onNodeWithText("我的课程（0）").assertIsDisplayed()
            compose.onNodeWithText("放进我的课程后，会显示在这里。").assertIsDisplayed()
        }
    }

    @Test
    fun openingACourseLeavesTheNavigationForItsDetail() {
        launchApp().use {
            openNavigation()
            click("英语三年级上册")
            compose.waitForText("Unit 1 Hello!")
            // After a course is opened, the selector's close button no longer exists, so the
            // selector was dismissed.
            compose.onNodeWithContentDescription("关闭课程选择").assertDoesNotExist()
        }
    }
}
