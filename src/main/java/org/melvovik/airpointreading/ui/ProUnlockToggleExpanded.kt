/*
 * Click callback that flips the show/hide flag on each tap, so the section opens if closed and
 * closes if open.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.runtime.MutableState

internal class ProUnlockToggleExpanded(private val showManualReleaseCode: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        showManualReleaseCode.value = !showManualReleaseCode.value
    }
}
