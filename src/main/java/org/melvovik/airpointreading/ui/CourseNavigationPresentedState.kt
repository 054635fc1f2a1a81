/*
 * Creates a fresh navigation-presented flag each time it is called, starting false so navigation
 * begins hidden.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object CourseNavigationPresentedState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
