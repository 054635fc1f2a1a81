package org.melvovik.airpointreading.ui

import androidx.compose.runtime.State
import kotlin.jvm.internal.Lambda

internal class AudioSourceLambda(private var vm: CourseViewModel, private var stateDelegate: State<CourseUiState>) : Lambda<kotlin.String?>(1), (String) -> String? {
    override fun invoke(fileName: String): String? {
      return vm.courseRepository.audioSource(requireNotNull(stateDelegate.value.readingPage), fileName)
    }
  }
