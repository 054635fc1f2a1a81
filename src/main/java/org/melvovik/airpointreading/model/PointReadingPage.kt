/*
 * Holds one page's text, image size and its list of sentences.
 */
package org.melvovik.airpointreading.model

data class PointReadingPage(
    val id: String,
    val title: String,
    val summary: String,
    val imageWidth: Int,
    val imageHeight: Int,
    val sentences: List<PointSentence>,
)
