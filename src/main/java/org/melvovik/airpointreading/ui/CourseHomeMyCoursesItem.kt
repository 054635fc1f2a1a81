/*
 * Adds one unkeyed lazy item that holds MyCoursesPanel. The panel only receives values and
 * callbacks. Each callback writes one shared MutableState: the expansion flag, the pending removal
 * or the navigation flag, so whoever owns those states reacts to the change.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import coil.ImageLoader
import coil.request.ImageRequest
import org.melvovik.airpointreading.model.CourseSummary

class CourseHomeMyCoursesItem(
    private val courseState: CourseUiState,
    private val imageRequestFactory: (String) -> ImageRequest,
    private val imageLoader: ImageLoader,
    private val isMyCoursesExpanded: MutableState<Boolean>,
    private val onCourse: (CourseSummary) -> Unit,
    private val isCourseNavigationPresented: MutableState<Boolean>,
    private val pendingRemoval: MutableState<CourseSummary?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            // The state values are read inside the item content, so a change to them recomposes
            // this item.
            val myCourses = courseState.myCourses
            val isExpanded = isMyCoursesExpanded.value
            // The toggle flips the current value, so two taps restore the starting state.
            val onToggleMine: () -> Unit = { isMyCoursesExpanded.value = !isMyCoursesExpanded.value }
            // Nothing is removed here; the course only waits in pendingRemoval until
            // CourseRemovalConfirmAction or CourseRemovalCancelAction sets it back to null.
            val onRemove: (CourseSummary) -> Unit = { pendingRemoval.value = it }
            val onShowNavigation: () -> Unit = { isCourseNavigationPresented.value = true }
            MyCoursesPanel(
                myCourses,
                isExpanded,
                imageRequestFactory,
                imageLoader,
                onToggleMine,
                onCourse,
                onRemove,
                onShowNavigation,
            )
        }
    }
}
