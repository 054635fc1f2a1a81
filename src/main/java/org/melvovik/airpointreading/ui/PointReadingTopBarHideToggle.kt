/*
 * Top bar action button that shows the shared hide-text icon and flips the shared hideText flag on
 * each tap; the RowScope parameter is not used.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PointReadingTopBarHideToggle(
    private val hideText: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        IconButton(
            onClick = { hideText.value = !hideText.value },
            content = PointReadingTopBarIcons.hideTextIcon,
        )
    }
}
