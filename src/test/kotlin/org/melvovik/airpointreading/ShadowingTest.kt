package org.melvovik.airpointreading

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class ShadowingTest : ReadingScreenTest() {
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    private fun openShadowing() {
        openReading()
        compose.onAllNodesWithText("跟读")[0].performClick()
        compose.onNodeWithText("先听原音，再录下你的朗读").assertExists()
    }

    @Test
    fun recordStopAndPlayBackMyReading() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        launchApp().use {
            openShadowing()
            compose.onNodeWithText("播放原音").performClick()
            compose.onNodeWithText("播放我的录音").assertIsNotEnabled()
            // The host's recorder writes no audio: a stop with nothing captured is too short to keep.
            compose.onNodeWithText("开始录音").performClick()
            compose.onNodeWithText("停止录音").performClick()
            compose.onNodeWithText("录音太短，请再录一次").assertExists()
            compose.onNodeWithText("开始录音").performClick()
            val file = File(app.cacheDir, "shadow-${System.currentTimeMillis()}.m4a")
            file.writeBytes(ByteArray(2048) { 1 })
            compose.onNodeWithText("正在录音…").assertExists()
            compose.onNodeWithText("停止录音").performClick()
            compose.onNodeWithText("录音完成，可以回放").assertExists()
            compose.onNodeWithText("播放我的录音").assertIsEnabled().performClick()
            compose.onNodeWithText("正在播放我的录音…").assertExists()
            playFor(400)
            compose.onNodeWithText("录音播放完毕").assertExists()
            assertEquals(listOf("s1.wav", file.name), played)
            compose.onNodeWithText("关闭").performClick()
            compose.onNodeWithText("先听原音，再录下你的朗读").assertDoesNotExist()
        }
    }

    @Test
    fun aRefusedMicrophoneSaysSo() {
        launchApp().use { scenario ->
            openShadowing()
            compose.onNodeWithText("开始录音").performClick()
            scenario.onActivity { activity ->
                val request = shadowOf(activity).lastRequestedPermission
                assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            }
            compose.onNodeWithText("没有麦克风权限，无法录音").assertExists()
            compose.onNodeWithText("开始录音").assertExists()
        }
    }
}
