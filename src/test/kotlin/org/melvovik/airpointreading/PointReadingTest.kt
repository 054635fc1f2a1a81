/*
 * ReadingScreenTest makes Robolectric's media player record each source name and report it as 300
 * ms long, or as unknown if it ends with `failing`. openReading takes the app to page 2 of the
 * sample course, and playFor advances the main looper in 100 ms steps. PointReadingTest uses these
 * to check that taps play and mark sentences, how autoplay runs and stops, the hide-text toggle,
 * and the failure toast followed by back.
 */
package org.melvovik.airpointreading

import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.time.Duration
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/** Opens the sample page with point reading; the host's media player plays every source for 300 ms. */
abstract class ReadingScreenTest : AppTest() {
    /** The file names of the sources handed to the media player, in order. */
    protected val played: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /**
     * A suffix of source names to treat as failing; the default matches none of the sample's .wav
     * names.
     */
    protected var failing = "none"

    @Before
    fun registerMedia() {
        // The provider is called for each data source handed to the player. It reads the private
        // dataSource field by reflection to get the path and records only the file name.
        ShadowMediaPlayer.setMediaInfoProvider { source ->
            val name = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }.get(source) as String
            played += name.substringAfterLast('/')
            // Returning null gives the shadow player no media info for that source, which the app
            // reports as a failed playback.
            if (name.endsWith(failing)) null else ShadowMediaPlayer.MediaInfo(300, 0)
        }
    }

    protected fun openReading() {
        compose.waitForText("已载入 2 个年级")
        compose.onNodeWithContentDescription("选择同步点读课程").performClick()
        compose.onNodeWithText("英语三年级上册").performClick()
        compose.waitForText("Unit 1 Hello!")
        compose.onNodeWithContentDescription("第 2 页").performClick()
        compose.waitForText("Unit 1 Hello! · Let's talk")
    }

    /**
     * Each step idles the main looper by 100 ms and lets Compose settle, so completions fire and
     * the app can start the next source. For example, 1200 ms gives 12 steps, enough for three 300
     * ms sources.
     */
    protected fun playFor(millis: Long) {
        repeat((millis / 100).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.waitForIdle()
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class PointReadingTest : ReadingScreenTest() {
    @Test
    fun tappingASentencePlaysItsSourceAndMarksIt() {
        launchApp().use {
            openReading()
            compose.onNodeWithText("Hi! I'm Tom.").performClick()
            // Tapping a sentence's text plays only its own source and selects its region on the
            // page.
            assertEquals(listOf("s2.wav"), played)
            compose.onNodeWithTag("region-s2").assertIsSelected()
            compose.onNodeWithTag("region-s1").performClick()
            compose.onNodeWithTag("region-s1").assertIsSelected()
            compose.onNodeWithTag("region-s2").assertIsNotSelected()
            assertEquals(listOf("s2.wav", "s1.wav"), played)
            val summaryTop = compose.onNodeWithText("本页学习用 Hello 和 Goodbye 打招呼、道别。").getBoundsInRoot().top
            // The page summary is laid out below the last sentence's translation.
            assertTrue(summaryTop > compose.onNodeWithText("再见！").getBoundsInRoot().top)
        }
    }

    @Test
    fun autoplayPlaysFromTheMarkedSentenceToTheLastAndStops() {
        launchApp().use {
            openReading()
            compose.onNodeWithText("连续播放").performClick()
            playFor(1200)
            // With no sentence tapped, autoplay starts at s1, plays through s3 and stops, leaving
            // s3 selected and the button back to "连续播放".
            assertEquals(listOf("s1.wav", "s2.wav", "s3.wav"), played)
            compose.onNodeWithText("连续播放").assertIsDisplayed()
            compose.onNodeWithTag("region-s3").assertIsSelected()
            compose.onNodeWithTag("region-s2").performClick()
            compose.onNodeWithText("连续播放").performClick()
            compose.onNodeWithText("停止").performClick()
            playFor(600)
            // Tapping s2 plays it once. Autoplay from s2 plays it again, and "停止" ends playback
            // before s3, so exactly two s2 entries are added.
            assertEquals(listOf("s1.wav", "s2.wav", "s3.wav", "s2.wav", "s2.wav"), played)
        }
    }

    @Test
    fun hideTextTogglesTheTextOverThePage() {
        launchApp().use {
            openReading()
            assertEquals(1, compose.onAllNodesWithText("Goodbye!").fetchSemanticsNodes().size)
            compose.onNodeWithContentDescription("显示或隐藏原文").performClick()
            // Showing the text adds a second "Goodbye!" node over the page image, and hiding it
            // removes that node again.
            assertEquals(2, compose.onAllNodesWithText("Goodbye!").fetchSemanticsNodes().size)
            compose.onNodeWithContentDescription("显示或隐藏原文").performClick()
            assertEquals(1, compose.onAllNodesWithText("Goodbye!").fetchSemanticsNodes().size)
        }
    }

    @Test
    fun aFailingSourceShowsTheErrorAndBackReturnsToTheCourse() {
        failing = "s3.wav"
        launchApp().use {
            openReading()
            compose.onNodeWithText("Goodbye!").performClick()
            // s3.wav is set to fail, so tapping its sentence shows the toast.
            assertEquals("音频播放失败", ShadowToast.getTextOfLatestToast())
            compose.onNodeWithContentDescription("返回").performClick()
            // Back from the reading screen returns to the course detail with Unit 1 listed.
            compose.onNodeWithText("Unit 1 Hello!").assertIsDisplayed()
        }
    }
}
