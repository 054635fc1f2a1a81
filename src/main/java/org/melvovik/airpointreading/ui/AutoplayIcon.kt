/*
 * Draws a 32dp icon from the autoplay flag, showing a stop icon while autoplay is on and a play
 * arrow while it is off.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class AutoplayIcon(
    private val autoplay: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The icon and the content description both switch on the same flag, so a screen reader's
        // description matches the icon shown.
        Icon(
            imageVector = if (autoplay) Icons.Filled.Stop else Icons.Filled.PlayArrow,
            contentDescription = if (autoplay) "停止连读" else "连续播放",
            modifier = Modifier.size(32.dp),
        )
    }
}
