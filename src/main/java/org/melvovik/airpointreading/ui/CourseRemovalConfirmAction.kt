/*
 * Confirms a removal by first passing the course to onToggleMine and then clearing pendingRemoval.
 * If onToggleMine throws, the clearing step never runs and the course stays pending.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.runtime.MutableState
import org.melvovik.airpointreading.model.CourseSummary

class CourseRemovalConfirmAction(
    private val onToggleMine: (CourseSummary) -> Unit,
    private val course: CourseSummary,
    private val pendingRemoval: MutableState<CourseSummary?>,
) : () -> Unit {
    override fun invoke() {
        onToggleMine(course)
        pendingRemoval.value = null
    }
}
