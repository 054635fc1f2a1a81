/*
 * Creates a new Compose text state, starting empty, for holding an unlock code.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal class ProUnlockDialogCode : Function0<MutableState<String>> {
    override fun invoke() = mutableStateOf("")
}
