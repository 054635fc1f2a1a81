/*
 * Text-change callback that writes each new code string into the given MutableState, replacing the
 * previous value.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.runtime.MutableState

internal class ProUnlockCodeChanged(private val code: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(newCode: String) {
        code.value = newCode
    }
}
