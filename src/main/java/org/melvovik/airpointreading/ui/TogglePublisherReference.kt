/*
 * Wraps a CourseViewModel as a callback that takes a CoursePublisher and passes it straight to
 * togglePublisher.
 */
package org.melvovik.airpointreading.ui

import kotlin.jvm.internal.FunctionReferenceImpl
import org.melvovik.airpointreading.model.CoursePublisher

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class TogglePublisherReference(viewModel: Any) : FunctionReferenceImpl(1, viewModel, CourseViewModel::class.java, "togglePublisher", "togglePublisher(Lorg/melvovik/airpointreading/model/CoursePublisher;)V", 0), (CoursePublisher) -> Unit {
    /**
     * The constructor takes Any, so the receiver must be a CourseViewModel or this cast throws
     * ClassCastException.
     */
    override fun invoke(publisher: CoursePublisher) = (this.receiver as CourseViewModel).togglePublisher(publisher)
  }
