/*
 * Draws an icon button showing the filled back arrow that runs the given onBack callback when
 * clicked.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class CourseBackButton(private val onBack: () -> Unit) {
        @Composable
        operator fun invoke() {
          // The icon has no content description, so only the button's click action is exposed.
          IconButton(onClick = onBack, content = { Icon(Icons.Filled.ArrowBack, contentDescription = null) })
        }
      }
