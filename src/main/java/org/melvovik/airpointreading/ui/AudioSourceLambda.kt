/*
 * Maps an audio file name to its source for the page being read, reading the UI state fresh on
 * every call.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.runtime.State
import kotlin.jvm.internal.Lambda

internal class AudioSourceLambda(private val vm: CourseViewModel, private val stateDelegate: State<CourseUiState>) : Lambda<String?>(1), (String) -> String? {
    override fun invoke(fileName: String): String? {
      // requireNotNull throws IllegalArgumentException if no reading page is set when this runs.
      return vm.courseRepository.audioSource(requireNotNull(stateDelegate.value.readingPage), fileName)
    }
  }
