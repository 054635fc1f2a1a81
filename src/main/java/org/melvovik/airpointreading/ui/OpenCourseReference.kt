/*
 * Wraps a CourseViewModel as a callback that takes a CourseSummary and passes it straight to
 * openCourse.
 */
package org.melvovik.airpointreading.ui

import kotlin.jvm.internal.FunctionReferenceImpl
import org.melvovik.airpointreading.model.CourseSummary

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class OpenCourseReference(viewModel: Any) : FunctionReferenceImpl(1, viewModel, CourseViewModel::class.java, "openCourse", "openCourse(Lorg/melvovik/airpointreading/model/CourseSummary;)V", 0), (CourseSummary) -> Unit {
    /**
     * The constructor takes Any, so the receiver must be a CourseViewModel or this cast throws
     * ClassCastException.
     */
    override fun invoke(course: CourseSummary) = (this.receiver as CourseViewModel).openCourse(course)
  }
