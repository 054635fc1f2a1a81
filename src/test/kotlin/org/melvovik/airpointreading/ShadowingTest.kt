/*
 * Tests the reading screen's shadowing dialog: play the original audio, record through the
 * microphone, then play the recording back. Robolectric's MediaRecorder shadow is replaced by
 * CapturingMediaRecorder, whose shared `captured` bytes decide what the output file holds after
 * stop. A test can therefore make a recording count as too short or as usable. The microphone
 * permission is either granted before launch or refused through the activity's permission
 * callback.
 */
package org.melvovik.airpointreading

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.media.MediaRecorder
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder

/** The host's recorder, which also writes [captured] into its output file when stopped. */
@Implements(MediaRecorder::class)
class CapturingMediaRecorder : ShadowMediaRecorder() {
    @Implementation
    override fun stop() {
        super.stop()
        // Runs after super.stop so the bytes overwrite whatever file the shadow left; with
        // captured null the file is left as the shadow wrote it.
        captured?.let { File(outputPath).writeBytes(it) }
    }

    companion object {
        /**
         * Shared by every recorder instance, so a test sets it before pressing record and it stays
         * set until changed.
         */
        var captured: ByteArray? = null
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp", shadows = [CapturingMediaRecorder::class])
class ShadowingTest : ReadingScreenTest() {
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    private fun openShadowing() {
        openReading()
        // Takes the first match; an action through onNodeWithText fails when several nodes show
        // the same text.
        compose.onAllNodesWithText("跟读")[0].performClick()
        compose.onNodeWithText("先听原音，再录下你的朗读").assertExists()
    }

    @Test
    fun recordStopAndPlayBackMyReading() {
        // Granted before launch, so pressing record starts recording without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        launchApp().use {
            openShadowing()
            compose.onNodeWithText("播放原音").performClick()
            compose.onNodeWithText("播放我的录音").assertIsNotEnabled()
            // Null means stop writes nothing, so the app judges the recording too short.
            CapturingMediaRecorder.captured = null
            compose.onNodeWithText("开始录音").performClick()
            compose.onNodeWithText("停止录音").performClick()
            compose.onNodeWithText("录音太短，请再录一次").assertExists()
            // 2048 bytes of value 1 give the file enough content for the app to accept the
            // recording.
            CapturingMediaRecorder.captured = ByteArray(2048) { 1 }
            compose.onNodeWithText("开始录音").performClick()
            compose.onNodeWithText("正在录音…").assertExists()
            compose.onNodeWithText("停止录音").performClick()
            compose.onNodeWithText("录音完成，可以回放").assertExists()
            compose.onNodeWithText("播放我的录音").assertIsEnabled().performClick()
            compose.onNodeWithText("正在播放我的录音…").assertExists()
            playFor(400)
            compose.onNodeWithText("录音播放完毕").assertExists()
            // The first played item is the original audio from the earlier press, the second the
            // recording, whose name must match shadow- digits .m4a.
            assertEquals("s1.wav", played[0])
            assertTrue(played[1].matches(Regex("shadow-\\d+\\.m4a")))
            compose.onNodeWithText("关闭").performClick()
            compose.onNodeWithText("先听原音，再录下你的朗读").assertDoesNotExist()
        }
    }

    @Test
    fun aRefusedMicrophoneSaysSo() {
        launchApp().use { scenario ->
            openShadowing()
            // No grant this time, so pressing record makes the activity request RECORD_AUDIO.
            compose.onNodeWithText("开始录音").performClick()
            scenario.onActivity { activity ->
                val request = shadowOf(activity).lastRequestedPermission
                assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
                // Answers with the same request code and a denial, as the system would.
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            }
            compose.onNodeWithText("没有麦克风权限，无法录音").assertExists()
            compose.onNodeWithText("开始录音").assertExists()
        }
    }
}
