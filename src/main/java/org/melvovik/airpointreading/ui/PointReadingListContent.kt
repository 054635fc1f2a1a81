/*
 * Fills a lazy list for one reading page with a header item, one keyed item per sentence, and a
 * footer item. The header gets the image request and loader plus the activeId, hideText, autoplay
 * and autoplayIndex state holders. Each sentence item gets the same activeId and autoplay holders,
 * the same controller and audioUrl lookup, and onShadow. Because these are the same objects, a
 * change made through one item is seen by the others.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import coil.ImageLoader
import coil.request.ImageRequest
import org.melvovik.airpointreading.media.AudioController
import org.melvovik.airpointreading.model.PointReadingPage
import org.melvovik.airpointreading.model.PointSentence

/**
 * Builds the reading list. Items appear in the order they are added: the header, then one item per
 * sentence, then the footer item.
 */
internal class PointReadingListContent(
    private val reading: PointReadingPage,
    private val imageRequest: ImageRequest,
    private val imageLoader: ImageLoader,
    private val activeId: MutableState<String?>,
    private val hideText: MutableState<Boolean>,
    private val controller: AudioController,
    private val autoplay: MutableState<Boolean>,
    private val audioUrl: (String) -> String?,
    private val autoplayIndex: MutableIntState,
    private val onShadow: (PointSentence) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        listScope.item {
            ReadingHeaderItem(
                reading = reading,
                imageRequest = imageRequest,
                imageLoader = imageLoader,
                activeId = activeId,
                hideText = hideText,
                controller = controller,
                autoplay = autoplay,
                audioUrl = audioUrl,
                autoplayIndex = autoplayIndex,
            )
        }
        // ReadingSentenceKey maps each index to its item key. With an empty sentences list, count
        // is 0 and the footer comes straight after the header.
        listScope.items(
            count = reading.sentences.size,
            key = ReadingSentenceKey,
            itemContent = SentenceItemContent(
                sentences = reading.sentences,
                activeId = activeId,
                controller = controller,
                autoplay = autoplay,
                audioUrl = audioUrl,
                onShadow = onShadow,
            ),
        )
        listScope.item { ReadingFooterItem(reading = reading) }
    }
}
