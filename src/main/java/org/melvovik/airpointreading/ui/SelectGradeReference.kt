/*
 * Wraps a CourseViewModel as a callback that takes a CourseGrade and passes it straight to
 * selectGrade.
 */
package org.melvovik.airpointreading.ui

import kotlin.jvm.internal.FunctionReferenceImpl
import org.melvovik.airpointreading.model.CourseGrade

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class SelectGradeReference(viewModel: Any) : FunctionReferenceImpl(1, viewModel, CourseViewModel::class.java, "selectGrade", "selectGrade(Lorg/melvovik/airpointreading/model/CourseGrade;)V", 0), (CourseGrade) -> Unit {
    /**
     * The constructor takes Any, so the receiver must be a CourseViewModel or this cast throws
     * ClassCastException.
     */
    override fun invoke(grade: CourseGrade) = (this.receiver as CourseViewModel).selectGrade(grade)
  }
