/*
 * Binds one course to onCourse so the pair can serve as a no-argument () -> Unit handler.
 */
package org.melvovik.airpointreading.ui

import org.melvovik.airpointreading.model.CourseSummary

internal class NavigationPublisherCourseOpenAction(
    private val onCourse: (CourseSummary) -> Unit,
    private val course: CourseSummary,
) : () -> Unit {
    override fun invoke() = onCourse(course)
}
