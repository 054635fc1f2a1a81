/*
 * Wraps a CourseViewModel as a callback that takes a CoursePage and passes it straight to
 * openPage.
 */
package org.melvovik.airpointreading.ui

import kotlin.jvm.internal.FunctionReferenceImpl
import org.melvovik.airpointreading.model.CoursePage

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class OpenPageReference(viewModel: Any) : FunctionReferenceImpl(1, viewModel, CourseViewModel::class.java, "openPage", "openPage(Lorg/melvovik/airpointreading/model/CoursePage;)V", 0), (CoursePage) -> Unit {
    /**
     * The constructor takes Any, so the receiver must be a CourseViewModel or this cast throws
     * ClassCastException.
     */
    override fun invoke(page: CoursePage) = (this.receiver as CourseViewModel).openPage(page)
  }
