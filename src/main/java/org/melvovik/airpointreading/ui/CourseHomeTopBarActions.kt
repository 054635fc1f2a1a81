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
import org.melvovik.airpointreading.ui.theme.BrandGreen as brandGreen

/**
 * Round outlined button that opens course navigation. It only ever sets the shared flag to true;
 * something else must reset it.
 */
class CourseHomeTopBarActions(
    private val isCourseNavigationPresented: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        val modifier = Modifier.size(40.dp)
        val circleShape = CircleShape
        // The border is nearly opaque, while the container uses 8% alpha, so the fill is only a
        // faint brandGreen tint.
        val stroke = BorderStroke(1.5.dp, brandGreen.copy(alpha = 0.9f))
        val colors =
            IconButtonDefaults.outlinedIconButtonColors(
                containerColor = brandGreen.copy(alpha = 0.08f),
                contentColor = brandGreen,
            )
        OutlinedIconButton(
            onClick = {
                isCourseNavigationPresented.value = true
            },
            modifier = modifier,
            border = stroke,
            shape = circleShape,
            colors = colors,
            enabled = true,
            content = { CourseNavigationButtonIcon() },
        )
    }
}
