/*
 * Callback that moves autoplay on to the next sentence of a page, and switches autoplay off once
 * the last sentence has been reached.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.melvovik.airpointreading.model.PointReadingPage

internal class AutoplayAdvance(
    private val page: PointReadingPage,
    private val autoplayIndex: MutableIntState,
    private val autoplay: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        autoplayIndex.intValue.let { currentIndex ->
            if (currentIndex < page.sentences.lastIndex) {
                autoplayIndex.intValue = currentIndex + 1
            } else {
                autoplay.value = false
            }
        }
    }
}
