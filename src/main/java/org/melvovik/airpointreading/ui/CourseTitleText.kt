/*
 * Shows the course title from the given detail as one line of text, cutting off any overflow with
 * an ellipsis.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import org.melvovik.airpointreading.model.CourseDetail

internal class CourseTitleText(private val detail: CourseDetail) {
        @Composable
        operator fun invoke() {
          Text(detail.course.title, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
      }
