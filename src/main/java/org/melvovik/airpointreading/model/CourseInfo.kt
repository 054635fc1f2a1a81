/*
 * Descriptive fields for one course; pageCount is an Int, and the others are strings.
 */
package org.melvovik.airpointreading.model

data class CourseInfo(
    val courseId: String,
    val title: String,
    val grade: String,
    val volume: String,
    val subject: String,
    val publisher: String,
    val pageCount: Int,
)
