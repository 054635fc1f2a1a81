/*
 * Click callback that reads the code state when clicked, not when built, and passes that value to
 * viewModel.verifyCode.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.runtime.MutableState

internal class ProUnlockVerifyCode(
    private val viewModel: CourseViewModel,
    private val code: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.verifyCode(code.value)
    }
}
