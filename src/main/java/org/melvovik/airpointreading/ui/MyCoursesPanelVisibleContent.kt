/*
 * Renders the inner body of a my-courses panel shown inside an AnimatedVisibility block. Below a
 * top divider it shows either an empty-state prompt with a button that calls onChooseCourse, or
 * one MyCourseEntry per course. The constructor holds the list, the image setup and the callbacks,
 * and Content only reads them. Each entry's open and remove lambdas capture their own course, so
 * the shared onOpen and onRemove callbacks receive the item that was tapped.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import coil.ImageLoader
import coil.request.ImageRequest

import org.melvovik.airpointreading.model.CourseSummary

internal class MyCoursesPanelVisibleContent(
    private val courses: List<CourseSummary>,
    private val onChooseCourse: () -> Unit,
    private val imageRequest: (String) -> ImageRequest,
    private val imageLoader: ImageLoader,
    private val onOpen: (CourseSummary) -> Unit,
    private val onRemove: (CourseSummary) -> Unit,
) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        Column {
            HorizontalDivider()
            // An empty list draws no entries at all, only the guidance texts and the button below.
            if (courses.isEmpty()) {
                Column(
                    Modifier.fillMaxWidth().padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Text("放进我的课程后，会显示在这里。", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    Text(
                        "你可以点击右上角“选择同步点读课程”添加课程，或点此。",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                        // This button triggers the same onChooseCourse action that the constructor
                        // was given.
                        OutlinedButton(onClick = onChooseCourse) { Text("选择同步点读课程") }
                    }
                }
            } else {
                courses.forEachIndexed { index, course ->
                    val request = imageRequest(course.coverImagePath)
                    MyCourseEntry(
                        course = course,
                        coverImageRequest = request,
                        imageLoader = imageLoader,
                        onOpen = { onOpen(course) },
                        onRemove = { onRemove(course) },
                    )
                    // Dividers go only between entries. With three courses lastIndex is 2, so
                    // dividers follow indices 0 and 1, and a single course gets none.
                    if (index != courses.lastIndex) HorizontalDivider(Modifier.padding(horizontal = 14.dp))
                }
            }
        }
    }
}
