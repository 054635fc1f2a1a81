/*
 * Composable content that lists one publisher's courses as selection entries separated by
 * dividers; the AnimatedVisibilityScope it receives is not used. For each course it builds an
 * image request from the cover path. It marks the course as already added when its id is in myIds.
 * It also binds the open and add callbacks to that course's summary before handing everything to
 * CourseSelectionEntry.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import coil.request.ImageRequest
import org.melvovik.airpointreading.model.CoursePublisher
import org.melvovik.airpointreading.model.CourseSummary

internal class NavigationPublisherSectionContent(
    private val publisher: CoursePublisher,
    private val imageRequest: (String) -> ImageRequest,
    private val imageLoader: ImageLoader,
    private val myIds: Set<String>,
    private val onCourse: (CourseSummary) -> Unit,
    private val onAddCourse: (CourseSummary) -> Unit,
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        Column {
            HorizontalDivider()
            publisher.courses.forEachIndexed { index, summary ->
                val request = imageRequest(summary.coverImagePath)
                val contains = myIds.contains(summary.courseId)
                // Remembered and keyed on the callback and the summary, so each entry's lambda
                // keeps its identity across recompositions until either one changes.
                val onClick = remember(onCourse, summary) { { onCourse(summary) } }
                val onAddClick = remember(onAddCourse, summary) { { onAddCourse(summary) } }
                CourseSelectionEntry(summary, request, imageLoader, contains, onClick, onAddClick)
                // The full-width divider above the loop tops the list, and inset dividers go only
                // between entries, so three courses get two inset dividers.
                if (index != publisher.courses.lastIndex) HorizontalDivider(Modifier.padding(horizontal = 14.dp))
            }
        }
    }
}
