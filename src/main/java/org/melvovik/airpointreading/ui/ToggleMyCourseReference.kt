/*
 * Wraps a CourseViewModel as a callback that takes a CourseSummary and passes it straight to
 * toggleMyCourse.
 */
package org.melvovik.airpointreading.ui

import kotlin.jvm.internal.FunctionReferenceImpl
import org.melvovik.airpointreading.model.CourseSummary

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class ToggleMyCourseReference(viewModel: Any) : FunctionReferenceImpl(1, viewModel, CourseViewModel::class.java, "toggleMyCourse", "toggleMyCourse(Lorg/melvovik/airpointreading/model/CourseSummary;)V", 0), (CourseSummary) -> Unit {
    /**
     * The constructor takes Any, so the receiver must be a CourseViewModel or this cast throws
     * ClassCastException.
     */
    override fun invoke(course: CourseSummary) = (this.receiver as CourseViewModel).toggleMyCourse(course)
  }
