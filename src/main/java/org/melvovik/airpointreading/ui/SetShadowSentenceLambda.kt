/*
 * Stores the given sentence in the shared shadow-sentence state, replacing any earlier one, so
 * Compose readers of that state recompose.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda
import org.melvovik.airpointreading.model.PointSentence

internal class SetShadowSentenceLambda(private val shadowSentenceDelegate: MutableState<PointSentence?>) : Lambda<Unit>(1), (PointSentence) -> Unit {
    override fun invoke(it: PointSentence) {
      shadowSentenceDelegate.value = it
    }
  }
