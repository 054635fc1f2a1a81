/*
 * Builds the point-reading page: a header with the page image overlaid by one tap region per
 * sentence and an autoplay control, a row per sentence, and a summary footer. Playback goes
 * through playPointSentence, which marks the sentence in activeId and asks the shared
 * AudioController to play the source from audioUrl. The header's LaunchedEffect drives autoplay,
 * keyed on the flag and the index, so each index change plays the next sentence. playUserRecording
 * plays a shadowing take and reports progress through the dialog's status and isPlaying states.
 */
package org.melvovik.airpointreading.ui

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.request.ImageRequest
import java.io.File
import org.melvovik.airpointreading.media.AudioController
import org.melvovik.airpointreading.model.PointReadingPage
import org.melvovik.airpointreading.model.PointSentence
import org.melvovik.airpointreading.ui.theme.BrandGold
import org.melvovik.airpointreading.ui.theme.BrandGreen

/**
 * The page image with a tappable region per sentence, and the autoplay button. While autoplay
 * runs it plays the sentence at autoplayIndex and moves on at each completion.
 */
@Composable
internal fun ReadingHeaderItem(
    reading: PointReadingPage,
    imageRequest: ImageRequest,
    imageLoader: ImageLoader,
    activeId: MutableState<String?>,
    hideText: MutableState<Boolean>,
    controller: AudioController,
    autoplay: MutableState<Boolean>,
    audioUrl: (String) -> String?,
    autoplayIndex: MutableIntState,
) {
    // Rebuilt only when the controller or audioUrl changes. autoplay and activeId are state
    // holders, so the click handler reads their current values.
    val onSentence = remember(controller, audioUrl) { PointReadingSentenceClick(controller, autoplay, audioUrl, activeId) }
    // Reruns whenever the flag or the index changes. A completion that moves the index restarts
    // the effect on the next sentence, an index past the end switches autoplay off, and the
    // trailing lambda, as onError, stops autoplay on any failure.
    LaunchedEffect(autoplay.value, autoplayIndex.intValue) {
        val sentence = reading.sentences.getOrNull(autoplayIndex.intValue)
        if (autoplay.value && sentence != null) {
            playPointSentence(controller, audioUrl, activeId, sentence, AutoplayAdvance(reading, autoplayIndex, autoplay)) {
                autoplay.value = false
            }
        } else if (autoplay.value) {
            autoplay.value = false
        }
    }
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // For example, 1200×1600 pixels give 0.75; if either size is zero or negative, 0.75 is
        // used as well.
        val ratio = if (reading.imageWidth > 0 && reading.imageHeight > 0) reading.imageWidth.toFloat() / reading.imageHeight else 0.75f
        // The surfaceVariant background shows through until the image loads.
        BoxWithConstraints(Modifier.fillMaxWidth().aspectRatio(ratio).background(MaterialTheme.colorScheme.surfaceVariant)) {
            // FillBounds stretches the image to exactly the box, so the sentence fractions map
            // straight onto the drawn page.
            AsyncImage(
                model = imageRequest,
                contentDescription = reading.title,
                imageLoader = imageLoader,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds,
            )
            // A sentence with no bounds gets no region on the image.
            reading.sentences.forEach { sentence ->
                val bounds = sentence.bounds ?: return@forEach
                // Only the sentence whose id matches activeId is highlighted, whether it was
                // marked by a tap or by autoplay.
                val active = sentence.id == activeId.value
                // The offset and size scale by the box: x = 0.25 on a 360dp-wide box puts the
                // region 90dp from the left.
                Box(
                    Modifier
                        .offset(maxWidth * bounds.x, maxHeight * bounds.y)
                        .size(maxWidth * bounds.width, maxHeight * bounds.height)
                        .background(if (active) BrandGold.copy(alpha = 0.35f) else Color.Transparent)
                        .border(if (active) 2.dp else 1.dp, if (active) BrandGold else BrandGreen.copy(alpha = 0.6f))
                        .clickable(onClick = SentenceClickAction(onSentence, sentence))
                        .semantics { selected = active }
                        .testTag("region-${sentence.id}"),
                ) {
                    // Hiding the text leaves the tappable regions in place.
                    if (!hideText.value) {
                        Text(sentence.original, Modifier.background(Color.White.copy(alpha = 0.85f)), color = Color.Black, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Button(onClick = {
                if (autoplay.value) {
                    // Clearing the flag makes the effect rerun and play nothing, but that does not
                    // stop the sentence in progress, so playback is stopped here too.
                    autoplay.value = false
                    controller.stopPlayback()
                } else {
                    // Starts at the marked sentence, or at the first when none is marked.
                    autoplayIndex.intValue = reading.sentences.indexOfFirst { it.id == activeId.value }.coerceAtLeast(0)
                    autoplay.value = true
                }
            }) {
                AutoplayIcon(autoplay.value)()
                Spacer(Modifier.width(6.dp))
                Text(if (autoplay.value) "停止" else "连续播放")
            }
        }
    }
}

@Composable
internal fun ReadingFooterItem(reading: PointReadingPage) {
    // A blank summary adds no text.
    if (reading.summary.isNotBlank()) {
        Text(reading.summary, Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** Sentence rows are keyed by their position, which is unique within one page. */
internal object ReadingSentenceKey : (Int) -> Any {
    /**
     * Gives keys such as "sentence-0", "sentence-1" and so on.
     */
    override fun invoke(index: Int): Any = "sentence-$index"
}

/**
 * One row per sentence: the original, its translation and teaching notes. Tapping plays it; 跟读
 * hands it to onShadow.
 */
internal fun SentenceItemContent(
    sentences: List<PointSentence>,
    activeId: MutableState<String?>,
    controller: AudioController,
    autoplay: MutableState<Boolean>,
    audioUrl: (String) -> String?,
    onShadow: (PointSentence) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val sentence = sentences[index]
    val onSentence = remember(controller, audioUrl) { PointReadingSentenceClick(controller, autoplay, audioUrl, activeId) }
    val active = sentence.id == activeId.value
    Card(
        onClick = SentenceClickAction(onSentence, sentence),
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
        colors = CardDefaults.cardColors(containerColor = if (active) BrandGold.copy(alpha = 0.25f) else MaterialTheme.colorScheme.surface),
    ) {
        // The card's own click plays the sentence through the same handler as the image regions.
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(sentence.original, fontWeight = FontWeight.SemiBold)
            // A blank translation is left out instead of showing an empty line.
            if (sentence.translation.isNotBlank()) Text(sentence.translation, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // Each teaching note gets its own bulleted line; an empty list adds nothing.
            sentence.teachingNotes.forEach { Text("· $it", style = MaterialTheme.typography.bodySmall) }
            // 跟读 only passes the sentence up; it neither plays nor marks it.
            OutlinedButton(onClick = { onShadow(sentence) }) { Text("跟读") }
        }
    }
}

/**
 * Marks the sentence and plays its audio; a missing source or a playback error is shown as a toast.
 */
internal fun playPointSentence(
    controller: AudioController,
    audioUrl: (String) -> String?,
    activeId: MutableState<String?>,
    sentence: PointSentence,
    onComplete: () -> Unit = {},
    onError: () -> Unit = {},
) {
    // The sentence is marked before the source lookup, so one without audio is still highlighted.
    activeId.value = sentence.id
    // Used both for a missing source and for playback failures: onError runs first, then the
    // toast.
    val showError: (String) -> Unit = { message ->
        onError()
        Toast.makeText(controller.context, message, Toast.LENGTH_SHORT).show()
    }
    // A null source ends the call early with the message, and the controller is never called.
    val source = audioUrl(sentence.voiceFileName) ?: return showError("这个句子没有音频")
    // The same showError goes to the controller, so playback failures toast with the controller's
    // own message.
    controller.playRemote(source, onComplete, showError)
}

internal fun playUserRecording(
    isPlaying: MutableState<Boolean>,
    status: MutableState<String>,
    controller: AudioController,
    file: File,
) {
    // Set before playback starts, so the replay button disables at once; both completion and error
    // clear it.
    isPlaying.value = true
    status.value = "正在播放我的录音…"
    // On error the controller's message replaces the status text.
    controller.playRecording(
        file,
        onComplete = {
            isPlaying.value = false
            status.value = "录音播放完毕"
        },
        onError = { message ->
            isPlaying.value = false
            status.value = message
        },
    )
}
