/*
 * Wraps an AudioController as a Compose DisposableEffect result, so disposing the effect releases
 * the controller.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.runtime.DisposableEffectResult
import org.melvovik.airpointreading.media.AudioController

class AudioControllerDisposable(
    private val controller: AudioController,
) : DisposableEffectResult {
    override fun dispose() {
        controller.release()
    }
}
