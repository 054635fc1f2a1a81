/*
 * Secondary, outlined 44 dp checkout button with a fixed bold label. It uses the same
 * ProUnlockStartCheckout click and the same enabled rule as ProUnlockButtonItem, but it shows no
 * spinner while busy.
 */
package org.melvovik.airpointreading.ui

import android.app.Activity
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.ProUnlockOutlinedButtonItem(
    state: CourseUiState,
    activity: Activity?,
    viewModel: CourseViewModel,
) {
    OutlinedButton(
        onClick = ProUnlockStartCheckout(activity = activity, viewModel = viewModel),
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp),
        enabled = !state.billingBusy && activity != null,
    ) {
        Text(text = "生成支付链接", fontWeight = FontWeight.Bold)
    }
}
