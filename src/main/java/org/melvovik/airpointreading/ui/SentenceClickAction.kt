/*
 * Binds one sentence to the onSentence handler, giving a no-argument callback that passes that
 * sentence when invoked.
 */
package org.melvovik.airpointreading.ui

import org.melvovik.airpointreading.model.PointSentence

internal class SentenceClickAction(
    private val onSentence: (PointSentence) -> Unit,
    private val sentence: PointSentence,
) : () -> Unit {
    override fun invoke() = onSentence(sentence)
}
