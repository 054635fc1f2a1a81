package org.melvovik.airpointreading.ui

import kotlin.jvm.internal.FunctionReferenceImpl
import org.melvovik.airpointreading.model.CoursePage

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class OpenPageReference(p0: Any) : FunctionReferenceImpl(1, p0, CourseViewModel::class.java, "openPage", "openPage(Lorg/melvovik/airpointreading/model/CoursePage;)V", 0), (CoursePage) -> Unit {
    override fun invoke(p1: CoursePage) = (this.receiver as CourseViewModel).openPage(p1)
  }
