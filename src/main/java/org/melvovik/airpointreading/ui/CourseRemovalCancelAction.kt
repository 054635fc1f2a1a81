/*
 * Cancels a pending course removal by setting pendingRemoval to null, without calling any course
 * callback.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.runtime.MutableState
import org.melvovik.airpointreading.model.CourseSummary

class CourseRemovalCancelAction(
    private val pendingRemoval: MutableState<CourseSummary?>,
) : () -> Unit {
    override fun invoke() {
        pendingRemoval.value = null
    }
}
