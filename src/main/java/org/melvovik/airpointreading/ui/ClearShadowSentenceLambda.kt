/*
 * Clears the shared shadow-sentence state by writing null into it, so Compose readers of that
 * state recompose.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda
import org.melvovik.airpointreading.model.PointSentence

internal class ClearShadowSentenceLambda(private val shadowSentenceDelegate: MutableState<PointSentence?>) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
      shadowSentenceDelegate.value = null
    }
  }
