/*
 * Binds one course to onAddCourse so the pair can serve as a no-argument () -> Unit handler.
 */
package org.melvovik.airpointreading.ui

import org.melvovik.airpointreading.model.CourseSummary

internal class NavigationPublisherCourseAddAction(
    private val onAddCourse: (CourseSummary) -> Unit,
    private val course: CourseSummary,
) : () -> Unit {
    override fun invoke() = onAddCourse(course)
}
