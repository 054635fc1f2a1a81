/*
 * Bundles a recording file, playback and status state, and an audio controller into a no-argument
 * function value that forwards them to playUserRecording.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.runtime.MutableState
import java.io.File
import org.melvovik.airpointreading.media.AudioController

internal class PlayUserRecordingAction(
    private val file: File,
    private val isPlaying: MutableState<Boolean>,
    private val status: MutableState<String>,
    private val controller: AudioController,
) : () -> Unit {
    /**
     * Lets the instance serve directly as an event callback of type () -> Unit.
     */
    override fun invoke() = playRecording()
    fun playRecording() = playUserRecording(isPlaying, status, controller, file)
}
