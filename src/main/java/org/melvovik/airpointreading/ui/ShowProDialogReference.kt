/*
 * Wraps a CourseViewModel as a no-argument callback that calls its showProDialog each time it is
 * invoked.
 */
package org.melvovik.airpointreading.ui

import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class ShowProDialogReference(viewModel: Any) : FunctionReferenceImpl(0, viewModel, CourseViewModel::class.java, "showProDialog", "showProDialog()V", 0), () -> Unit {
    /**
     * The receiver must be a CourseViewModel or this cast throws ClassCastException.
     */
    override fun invoke() = (this.receiver as CourseViewModel).showProDialog()
  }
