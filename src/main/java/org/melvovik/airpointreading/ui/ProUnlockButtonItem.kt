/*
 * Full-width, 56 dp checkout button for a lazy list item. Its click runs ProUnlockStartCheckout,
 * and ProUnlockButtonContent draws its label and spinner.
 */
package org.melvovik.airpointreading.ui

import android.app.Activity
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.ProUnlockButtonItem(
    state: CourseUiState,
    activity: Activity?,
    viewModel: CourseViewModel,
) {
    Button(
        onClick = ProUnlockStartCheckout(activity = activity, viewModel = viewModel),
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
        enabled = !state.billingBusy && activity != null,
        content = { ProUnlockButtonContent(state) },
    )
}
