/*
 * Region code plus the grade, publisher and course tree.
 */
package org.melvovik.airpointreading.model

data class CourseNavigation(
    val regionCode: String,
    val grades: List<CourseGrade>
)
