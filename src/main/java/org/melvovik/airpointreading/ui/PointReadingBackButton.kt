/*
 * Top bar navigation button that shows the shared back icon and calls onBack when tapped.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class PointReadingBackButton(
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(
            onClick = onBack,
            content = PointReadingTopBarIcons.backIcon,
        )
    }
}
