/*
 * Renders a full-width, 52dp-tall outlined button as a lazy-list item, and clicking it runs
 * CopyReleaseCodeAction with the stored code and context.
 */
package org.melvovik.airpointreading.ui

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class CopyButtonItem(
    private val lastCode: String,
    private val context: Context,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // A new CopyReleaseCodeAction is built on each recomposition, capturing the current
        // lastCode and context, and the button text comes from copyCodeButtonLabel.
        OutlinedButton(
            onClick = CopyReleaseCodeAction(lastCode, context),
            modifier = Modifier.fillMaxWidth().height(52.dp),
            content = copyCodeButtonLabel,
        )
    }
}
