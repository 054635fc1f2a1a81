/*
 * Hosts the Compose UI and passes payment returns to the view model. onCreate sets the themed app
 * content on the activity-scoped CourseViewModel. A fresh launch and any later intent sent to the
 * running activity both go through handleStripeReturn, which takes a non-blank purchase_id from
 * the intent's URI.
 */
package org.melvovik.airpointreading

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import org.melvovik.airpointreading.ui.AirPointReadingApp
import org.melvovik.airpointreading.ui.CourseViewModel
import org.melvovik.airpointreading.ui.theme.AirPointReadingTheme

class MainActivity : ComponentActivity() {
    /**
     * viewModels() scopes this to the activity, so it outlives configuration changes and the
     * composed app shares it.
     */
    private val viewModel: CourseViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AirPointReadingTheme {
                AirPointReadingApp(viewModel)
            }
        }
        // On recreation the saved state is non-null, so the launch intent is not handled a second
        // time.
        if (savedInstanceState == null) handleStripeReturn(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleStripeReturn(intent)
    }

    /** The payment page returns as airpointreading://stripe-return?purchase_id=… */
    private fun handleStripeReturn(intent: Intent?) {
        // A missing URI, a missing parameter or a blank value does nothing; only a non-blank id
        // reaches the view model.
        intent?.data?.getQueryParameter("purchase_id")?.takeIf { it.isNotBlank() }?.let(viewModel::handleStripeReturn)
    }
}
