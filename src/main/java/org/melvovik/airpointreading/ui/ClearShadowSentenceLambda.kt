package org.melvovik.airpointreading.ui

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda
import org.melvovik.airpointreading.model.PointSentence

internal class ClearShadowSentenceLambda(private var shadowSentenceDelegate: MutableState<PointSentence?>) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
      shadowSentenceDelegate.value = null
    }
  }
