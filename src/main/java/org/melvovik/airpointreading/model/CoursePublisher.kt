/*
 * Groups course summaries under a publisher whose name doubles as its id; the full names are
 * replaced before the generic suffix rule applies.
 */
package org.melvovik.airpointreading.model

data class CoursePublisher(
    val name: String,
    val courses: List<CourseSummary>,
) {
    val id: String get() = name

    /** 显示名：人教、外研等 */
    val displayName: String
        get() = name
            .replace("人民教育出版社", "人教版")
            .replace("外语教学与研究出版社", "外研版")
            .replace("出版社", "版")
}
