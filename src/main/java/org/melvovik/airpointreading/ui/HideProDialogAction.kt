/*
 * Adapts viewModel.hideProDialog into a no-argument callback for click handlers.
 */
package org.melvovik.airpointreading.ui

internal class HideProDialogAction(
    private val viewModel: CourseViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.hideProDialog()
}
