/*
 * Single-line top bar title that shows the point reading title, or the course page's unit title
 * when the reading title is empty or whitespace only.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import org.melvovik.airpointreading.model.CoursePage
import org.melvovik.airpointreading.model.PointReadingPage

internal class PointReadingTitleText(
    private val reading: PointReadingPage,
    private val coursePage: CoursePage,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(reading.title.ifBlank { coursePage.unitTitle }, maxLines = 1)
    }
}
