/*
 * Holds one course's info together with its unit list and page list.
 */
package org.melvovik.airpointreading.model

data class CourseDetail(
    val course: CourseInfo,
    val units: List<CourseUnit>,
    val pages: List<CoursePage>,
)
