package org.melvovik.airpointreading.model

/**
 * A sentence's region on the page image, each value a fraction of the image's width or height.
 */
data class NormalizedBounds(
    val x: Float,
    val y: Float,
    val width: Float,
    val height: Float,
)
