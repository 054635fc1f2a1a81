/*
 * Creates a new MutableState set to true on each call, for use as a state initializer.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object HideTextInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(true)
}
