package org.melvovik.airpointreading.ui

import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class ShowProDialogReference(p0: Any) : FunctionReferenceImpl(0, p0, CourseViewModel::class.java, "showProDialog", "showProDialog()V", 0), () -> Unit {
    override fun invoke() = (this.receiver as CourseViewModel).showProDialog()
  }
