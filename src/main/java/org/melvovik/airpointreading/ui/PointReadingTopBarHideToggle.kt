package org.melvovik.airpointreading.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class PointReadingTopBarHideToggle(
    private val hideText: MutableState<Boolean>,
) : @Composable (RowScope.() -> Unit) {
    @Composable
    override fun RowScope.invoke() {
        // Each tap flips hideText. The caller owns that state, so it outlives this button's
        // recompositions.
        IconButton(
            onClick = { hideText.value = !hideText.value },
            content = ComposableSingletonsAirPointReadingAppKt.lambda19,
        )
    }
}
