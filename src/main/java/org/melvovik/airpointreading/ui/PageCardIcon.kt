/*
 * Composable status icon for a course page card, drawn in white at 17 dp with 7 dp padding and no
 * content description.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.melvovik.airpointreading.model.CoursePage

internal class PageCardIcon(
    private val locked: Boolean,
    private val page: CoursePage,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            imageVector = when {
                locked -> Icons.Default.Lock
                page.hasPointReading -> Icons.Default.PlayArrow
                else -> Icons.Default.Pause
            },
            contentDescription = null,
            modifier = Modifier
                .padding(7.dp)
                .size(17.dp),
            tint = Color.White,
        )
    }
}
