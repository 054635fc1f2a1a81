/*
 * Draws the inside of the unlock button. While state.billingBusy is true it shows a small white
 * spinner, then a gap, then the waiting label; otherwise it shows only the bold unlock label.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.ProUnlockButtonContent(state: CourseUiState) {
    if (state.billingBusy) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = Color.White,
            strokeWidth = 2.dp,
        )
        // The gap is added only in the busy case, so the idle label sits alone with no leading
        // space.
        Spacer(Modifier.width(8.dp))
    }
    // The same flag that shows the spinner also picks the label, so the spinner and the label
    // always change together.
    Text(
        text = if (state.billingBusy) "正在打开支付页面" else "立即解锁",
        fontWeight = FontWeight.Bold,
    )
}
