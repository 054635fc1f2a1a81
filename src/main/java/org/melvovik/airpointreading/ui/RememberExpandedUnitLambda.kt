/*
 * Passes a unit string to rememberExpandedUnit together with the id of the course held in the
 * current UI state.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.runtime.State
import kotlin.jvm.internal.Lambda

internal class RememberExpandedUnitLambda(private val vm: CourseViewModel, private val stateDelegate: State<CourseUiState>) : Lambda<Unit>(1), (String) -> Unit {
    override fun invoke(it: String) {
      // requireNotNull throws IllegalArgumentException if no course detail is loaded when this
      // runs.
      vm.rememberExpandedUnit(requireNotNull(stateDelegate.value.courseDetail).course.courseId, it)
    }
  }
