/*
 * Click callback that starts checkout on the view model with the held Activity, and does nothing
 * when that Activity is null.
 */
package org.melvovik.airpointreading.ui

import android.app.Activity

internal class ProUnlockStartCheckout(
    private val activity: Activity?,
    private val viewModel: CourseViewModel,
) : Function0<Unit> {
    override fun invoke() {
        if (activity != null) {
            viewModel.startCheckout(activity)
        }
    }
}
