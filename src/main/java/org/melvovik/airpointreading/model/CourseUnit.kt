/*
 * Describes one unit of a course: its position, group type, access level and optional start and
 * end pages.
 */
package org.melvovik.airpointreading.model

data class CourseUnit(
    val unitId: String,
    val title: String,
    val index: Int,
    val groupType: String,
    val accessLevel: AccessLevel,
    val startPageId: String?,
    val endPageId: String?,
)
