/*
 * Shows a status message as one centered, semi-bold line in the theme's primary color inside a
 * lazy list item.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

@Composable
internal fun LazyItemScope.ProUnlockMessageItem(message: String) {
    // fillMaxWidth makes TextAlign.Center center the text across the whole row rather than within
    // the text's own width.
    Text(
        text = message,
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.SemiBold,
        textAlign = TextAlign.Center,
    )
}
