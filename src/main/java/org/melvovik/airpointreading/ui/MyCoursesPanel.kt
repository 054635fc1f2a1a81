/*
 * Draws the user's course list and the rows used to pick courses. MyCoursesPanel is a card whose
 * header toggles a body built by MyCoursesPanelVisibleContent. MyCourseEntry and
 * CourseSelectionEntry both build on the private CourseRow and differ only in the trailing button:
 * remove for the user's courses, add or already-added for navigation entries.
 * CourseNavigationButtonIcon is a standalone icon labelled for course navigation.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.request.ImageRequest
import org.melvovik.airpointreading.model.CourseSummary
import org.melvovik.airpointreading.ui.theme.BrandGreen

/**
 * The "我的课程" card: its header row toggles the list of the user's courses.
 */
@Composable
internal fun MyCoursesPanel(
    courses: List<CourseSummary>,
    isExpanded: Boolean,
    imageRequest: (String) -> ImageRequest,
    imageLoader: ImageLoader,
    onToggle: () -> Unit,
    onOpen: (CourseSummary) -> Unit,
    onRemove: (CourseSummary) -> Unit,
    onShowNavigation: () -> Unit,
) {
    // The card stays in place when the list is empty; only its body collapses.
    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Row(
            Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The count uses the whole list, so it is shown even while collapsed; an empty list
            // reads 0.
            Text("我的课程（${courses.size}）", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            // The icon's description changes with the state, so screen readers announce the action
            // that a tap will do.
            Icon(
                if (isExpanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                contentDescription = if (isExpanded) "收起我的课程" else "展开我的课程",
            )
        }
        AnimatedVisibility(visible = isExpanded) {
            // The content object is built with the data and callbacks, and its Content is composed
            // with that object as receiver inside the animated scope.
            with(MyCoursesPanelVisibleContent(courses, onShowNavigation, imageRequest, imageLoader, onOpen, onRemove)) { Content() }
        }
    }
}

@Composable
internal fun MyCourseEntry(
    course: CourseSummary,
    coverImageRequest: ImageRequest,
    imageLoader: ImageLoader,
    onOpen: () -> Unit,
    onRemove: () -> Unit,
) {
    // The row opens the course, and the trailing delete button only calls onRemove; any
    // confirmation is left to the caller.
    CourseRow(course, coverImageRequest, imageLoader, onOpen) {
        IconButton(onClick = onRemove) { Icon(Icons.Filled.Delete, contentDescription = "移出我的课程") }
    }
}

/**
 * A course in the navigation: tapping the row opens it, the round button adds it to or takes it out
 * of my courses, and shows whether it is already there.
 */
@Composable
internal fun CourseSelectionEntry(
    summary: CourseSummary,
    request: ImageRequest,
    imageLoader: ImageLoader,
    isMine: Boolean,
    onClick: () -> Unit,
    onAddClick: () -> Unit,
) {
    CourseRow(summary, request, imageLoader, onClick) {
        // The inner button takes its own click, so adding or removing does not also trigger the
        // row's onClick and open the course.
        IconButton(onClick = onAddClick) {
            Icon(
                if (isMine) Icons.Filled.CheckCircle else Icons.Filled.Add,
                contentDescription = if (isMine) "已在我的课程" else "加入我的课程",
                tint = BrandGreen,
            )
        }
    }
}

@Composable
internal fun CourseNavigationButtonIcon() {
    Icon(Icons.Filled.School, contentDescription = "选择同步点读课程")
}

/** Cover, title and grade line of a course; tapping the row calls onClick, action sits at the end. */
@Composable
private fun CourseRow(course: CourseSummary, cover: ImageRequest, imageLoader: ImageLoader, onClick: () -> Unit, action: @Composable () -> Unit) {
    // The row's click covers the cover and the texts. The weighted column pushes the action to the
    // end of the row.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // A 48×64dp cover, cropped, with no content description, since the title text beside it
        // names the course.
        AsyncImage(
            model = cover,
            contentDescription = null,
            imageLoader = imageLoader,
            modifier = Modifier.size(48.dp, 64.dp).background(MaterialTheme.colorScheme.surfaceVariant),
            contentScale = ContentScale.Crop,
        )
        Column(Modifier.weight(1f)) {
            Text(course.title, fontWeight = FontWeight.SemiBold)
            // Grade, volume and subject are joined with middle dots on one smaller line under the
            // title.
            Text(
                "${course.grade} · ${course.volume} · ${course.subject}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        action()
    }
}
