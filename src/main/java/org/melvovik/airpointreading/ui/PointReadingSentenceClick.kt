/*
 * Sentence tap handler that turns autoplay off and stops the current playback before playing the
 * tapped sentence through playPointSentence.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.runtime.MutableState
import org.melvovik.airpointreading.media.AudioController
import org.melvovik.airpointreading.model.PointSentence

internal class PointReadingSentenceClick(
    private val controller: AudioController,
    private val autoplay: MutableState<Boolean>,
    private val audioUrl: (String) -> String?,
    private val activeId: MutableState<String?>,
) : (PointSentence) -> Unit {
    override fun invoke(it: PointSentence) {
        // Autoplay is switched off first, so a manual tap ends the current autoplay run.
        autoplay.value = false
        controller.stopPlayback()
        playPointSentence(controller, audioUrl, activeId, it)
    }
}
