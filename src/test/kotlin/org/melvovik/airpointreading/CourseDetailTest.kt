/*
 * UI tests of the course detail screen, reached from the home selector through the sample course.
 * They cover the course header and units, the pages of the unit shown first, the Pro dialog for
 * Pro pages, the notice for pages without reading, reopening on the remembered unit, and ending a
 * page load when leaving. The w411dp-h1400dp qualifier gives a tall window in which the
 * assertIsDisplayed checks run.
 */
package org.melvovik.airpointreading

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URI
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class CourseDetailTest : AppTest() {
    /**
     * Waits for the navigation to load, opens the selector, picks the sample course and waits
     * until its first unit is listed.
     */
    private fun openCourse() {
        compose.waitForText("已载入 2 个年级")
        compose.onNodeWithContentDescription("选择同步点读课程").performClick()
        click("英语三年级上册")
        compose.waitForText("Unit 1 Hello!")
    }

    /**
     * Goes through the activity's OnBackPressedDispatcher, the same path as system back, then
     * waits for idle so the next assertion sees the resulting screen.
     */
    private fun ActivityScenario<MainActivity>.pressBack() {
        onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
    }

    @Test
    fun showsTheCourseUnitsAndFirstUnitPagesAndBackReturnsHome() {
        launchApp().use { app ->
            openCourse()
            compose.onNodeWithText("三年级 · 上册 · 英语").assertIsDisplayed()
            compose.onNodeWithText("3 个课程页面").assertIsDisplayed()
            compose.onNodeWithText("前两个单元可免费体验").assertIsDisplayed()
            compose.onNodeWithText("Unit 3 My Face").assertIsDisplayed()
            compose.onNodeWithContentDescription("Pro 单元").assertIsDisplayed()
            compose.onNodeWithContentDescription("第 2 页").assertIsDisplayed()
            // Page 12 belongs to Unit 2, and only the pages of the unit opened first are listed.
            compose.onNodeWithContentDescription("第 12 页").assertDoesNotExist()
            app.pressBack()
            compose.onNodeWithText("我的课程（0）").assertIsDisplayed()
        }
    }

    @Test
    fun aProPageOpensTheProDialogAndAPageWithoutReadingSaysSo() {
        launchApp().use {
            openCourse()
            click("Unit 3 My Face")
            // Page 22 is in Unit 3, the unit marked as Pro, so tapping it opens the unlock dialog.
            compose.onNodeWithContentDescription("第 22 页").performClick()
            compose.onNodeWithText("解锁 Pro").assertIsDisplayed()
            click("稍后")
            compose.onNodeWithText("解锁 Pro").assertDoesNotExist()
            click("Unit 2 Colours")
            compose.onNodeWithContentDescription("第 12 页").performClick()
            compose.onNodeWithText("这个页面的点读内容正在准备中").assertIsDisplayed()
            // Page 12 has no point reading, so it shows the notice and never the Pro dialog.
            assertFalse(compose.hasText("解锁 Pro"))
        }
    }

    @Test
    fun reopeningTheCourseOpensTheRememberedUnit() {
        launchApp().use { app ->
            openCourse()
            click("Unit 2 Colours")
            compose.onNodeWithContentDescription("第 12 页").assertIsDisplayed()
            app.pressBack()
            compose.onNodeWithContentDescription("选择同步点读课程").performClick()
            click("英语三年级上册")
            // Reopening shows Unit 2's pages and hides Unit 1's, so the unit opened last time is
            // the one restored.
            compose.waitForText("Unit 2 Colours")
            compose.onNodeWithContentDescription("第 12 页").assertIsDisplayed()
            compose.onNodeWithContentDescription("第 2 页").assertDoesNotExist()
        }
    }

    @Test
    fun leavingTheCourseWhileAPageLoadsEndsTheLoading() {
        val loadingBar = hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)
        launchApp().use { app ->
            openCourse()
            standIns.content.close()
            // Takes the page's request on the same port and never answers, so the page stays loading.
            ServerSocket(URI(standIns.content.url).port, 50, InetAddress.getLoopbackAddress()).use {
                compose.onNodeWithContentDescription("第 2 页").performClick()
                // Waits until an indeterminate progress bar appears, which means the page request
                // is still pending.
                compose.waitUntil(10_000) { compose.onAllNodes(loadingBar).fetchSemanticsNodes().isNotEmpty() }
                app.pressBack()
                compose.onNodeWithText("我的课程（0）").assertIsDisplayed()
                // After going back, no progress bar is left, even though the request never got an
                // answer.
                compose.onNode(loadingBar).assertDoesNotExist()
            }
        }
    }
}
