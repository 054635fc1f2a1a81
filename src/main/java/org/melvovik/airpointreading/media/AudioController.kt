/*
 * Plays audio from a URL or a recorded file and records microphone audio to .m4a files in the app
 * cache directory, with at most one player and one recorder live at a time. The player field names
 * the current player, and every listener checks it by identity, so callbacks from a player that
 * was stopped or replaced do nothing. Starting any playback or recording first stops the current
 * player, and release ends both.
 */
package org.melvovik.airpointreading.media

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import java.io.File
import java.io.IOException

class AudioController(val context: Context) {
    /**
     * Current player, or null when idle; set before setup so late callbacks and setup failures can
     * tell whether they still own it.
     */
    private var player: MediaPlayer? = null
    private var recorder: MediaRecorder? = null
    /**
     * Output of the active recording, always set and cleared together with recorder.
     */
    private var recordingFile: File? = null

    fun playRemote(
        url: String,
        onComplete: () -> Unit = {},
        onError: (String) -> Unit = {},
    ) {
        stopPlayback()
        val nextPlayer = MediaPlayer()
        // Assigned before setDataSource so the onFailure branch and the listeners can compare
        // against it.
        player = nextPlayer
        runCatching {
            nextPlayer.setDataSource(url)
            // prepareAsync returns at once; start waits here and is skipped if stopPlayback
            // already released this player during preparation.
            nextPlayer.setOnPreparedListener { readyPlayer ->
                if (player === readyPlayer) {
                    readyPlayer.start()
                }
            }
            nextPlayer.setOnCompletionListener { completedPlayer ->
                if (player === completedPlayer) {
                    player = null
                    completedPlayer.release()
                    onComplete()
                }
            }
            nextPlayer.setOnErrorListener { failedPlayer, what, extra ->
                if (player === failedPlayer) {
                    player = null
                    failedPlayer.release()
                    onError("音频播放失败（$what/$extra）")
                }
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener and onComplete never follows onError.
                true
            }
            nextPlayer.prepareAsync()
        }.onFailure {
            // setDataSource or prepareAsync threw synchronously, for example on an unusable URL.
            if (player === nextPlayer) {
                player = null
                nextPlayer.release()
                onError("音频播放失败")
            }
        }
    }

    @Throws(IOException::class)
    fun startRecording(): File {
        stopPlayback()
        // The earlier recording's file is not returned to anyone from here.
        stopRecording()
        val output = File(context.cacheDir, "shadow-${System.currentTimeMillis()}.m4a")
        // Android 12 and later take a Context; older releases only have the deprecated no-argument
        // constructor.
        val nextRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MediaRecorder(context)
        } else {
            @Suppress("DEPRECATION")
            MediaRecorder()
        }
        try {
            // MediaRecorder needs this order: source, format, encoder settings, output file,
            // prepare, start; otherwise it throws IllegalStateException.
            nextRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            nextRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            nextRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            nextRecorder.setAudioEncodingBitRate(128_000)
            nextRecorder.setAudioSamplingRate(44_100)
            nextRecorder.setOutputFile(output.absolutePath)
            nextRecorder.prepare()
            nextRecorder.start()
        } catch (error: Throwable) {
            runCatching { nextRecorder.release() }
            output.delete()
            throw error
        }
        recorder = nextRecorder
        recordingFile = output
        return output
    }

    fun stopRecording(): File? {
        val currentRecorder = recorder ?: return null
        val output = recordingFile
        // Fields are cleared before stop, so the same recorder is never stopped or released twice.
        recorder = null
        recordingFile = null
        // stop throws when no valid audio was captured, such as right after start; the file is
        // then deleted.
        val stopped = runCatching { currentRecorder.stop() }.isSuccess
        currentRecorder.release()
        if (!stopped) {
            output?.delete()
            return null
        }
        // A missing or zero-length file also gives null.
        return output?.takeIf { it.exists() && it.length() > 0L }
    }

    fun playRecording(
        file: File,
        onComplete: () -> Unit = {},
        onError: (String) -> Unit = {},
    ) {
        // Same flow as playRemote, but the source is a local file path.
        stopPlayback()
        val nextPlayer = MediaPlayer()
        player = nextPlayer
        runCatching {
            nextPlayer.setDataSource(file.absolutePath)
            nextPlayer.setOnPreparedListener { readyPlayer ->
                if (player === readyPlayer) readyPlayer.start()
            }
            nextPlayer.setOnCompletionListener { completedPlayer ->
                if (player === completedPlayer) {
                    player = null
                    completedPlayer.release()
                    onComplete()
                }
            }
            nextPlayer.setOnErrorListener { failedPlayer, what, extra ->
                if (player === failedPlayer) {
                    player = null
                    failedPlayer.release()
                    onError("录音播放失败（$what/$extra）")
                }
                true
            }
            nextPlayer.prepareAsync()
        }.onFailure {
            if (player === nextPlayer) {
                player = null
                nextPlayer.release()
                onError("录音播放失败")
            }
        }
    }

    fun stopPlayback() {
        val currentPlayer = player
        // Clearing the field first turns any pending callbacks from this player into no-ops.
        player = null
        if (currentPlayer != null) {
            // stop throws in states where it is not allowed, such as during preparation; release
            // runs regardless.
            runCatching { currentPlayer.stop() }
        }
        currentPlayer?.release()
    }

    fun release() {
        // The finished recording's file is dropped here.
        stopRecording()
        stopPlayback()
    }
}
