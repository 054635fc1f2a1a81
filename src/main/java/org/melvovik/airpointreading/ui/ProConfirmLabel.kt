/*
 * Labels a row-scoped confirm button with one of two fixed texts, chosen by state.isPro each time
 * it composes.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ProConfirmLabel(
    private val state: CourseUiState,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(if (state.isPro) "完成" else "稍后")
    }
}
