package org.melvovik.airpointreading.ui

import kotlin.jvm.internal.FunctionReferenceImpl
import org.melvovik.airpointreading.model.CourseSummary

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class ToggleMyCourseReference(p0: Any) : FunctionReferenceImpl(1, p0, CourseViewModel::class.java, "toggleMyCourse", "toggleMyCourse(Lorg/melvovik/airpointreading/model/CourseSummary;)V", 0), (CourseSummary) -> Unit {
    override fun invoke(p1: CourseSummary) = (this.receiver as CourseViewModel).toggleMyCourse(p1)
  }
