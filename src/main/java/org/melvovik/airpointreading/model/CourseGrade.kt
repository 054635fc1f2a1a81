/*
 * A grade and its publishers; id returns name, so same-named grades share one id.
 */
package org.melvovik.airpointreading.model

data class CourseGrade(
    val name: String,
    val publishers: List<CoursePublisher>,
) {
    val id: String get() = name
}
