/*
 * Calls loadNavigation on the given view model with true each time it is invoked.
 */
package org.melvovik.airpointreading.ui

import kotlin.jvm.internal.Lambda

internal class LoadNavigationLambda(private val vm: CourseViewModel) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
      vm.loadNavigation(true)
    }
  }
