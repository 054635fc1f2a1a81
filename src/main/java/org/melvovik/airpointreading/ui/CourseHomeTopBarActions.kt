/*
 * Draws a circular outlined top-bar button that opens course navigation by setting the shared
 * isCourseNavigationPresented flag to true. This class never sets the flag back to false, so
 * closing the navigation is left to other code that writes the same state.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.OutlinedIconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melvovik.airpointreading.ui.theme.BrandGreen

class CourseHomeTopBarActions(
    private val isCourseNavigationPresented: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // The border is nearly opaque, while the container uses 8% alpha, so the fill is only a
        // faint BrandGreen tint.
        val stroke = BorderStroke(1.5.dp, BrandGreen.copy(alpha = 0.9f))
        val colors =
            IconButtonDefaults.outlinedIconButtonColors(
                containerColor = BrandGreen.copy(alpha = 0.08f),
                contentColor = BrandGreen,
            )
        // The fixed 40 dp size combined with CircleShape gives a round button with the icon from
        // CourseNavigationButtonIcon centered.
        OutlinedIconButton(
            onClick = {
                isCourseNavigationPresented.value = true
            },
            modifier = Modifier.size(40.dp),
            border = stroke,
            shape = CircleShape,
            colors = colors,
            content = { CourseNavigationButtonIcon() },
        )
    }
}
