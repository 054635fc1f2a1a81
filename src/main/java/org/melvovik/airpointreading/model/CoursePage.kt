/*
 * Describes one course page and derives whether it has point-reading data and which page label to
 * show.
 */
package org.melvovik.airpointreading.model

data class CoursePage(
    val pageId: String,
    val courseId: String,
    val unitId: String,
    val unitTitle: String,
    val accessLevel: AccessLevel,
    val pageIndex: Int,
    val printedPageNumber: String?,
    val pageType: String,
    val imagePath: String,
    val imageWidth: Int,
    val imageHeight: Int,
    val summary: String,
    val jsonFileName: String?,
    val taskId: String?,
) {
    val hasPointReading: Boolean get() = !jsonFileName.isNullOrBlank()

    /**
     * A null or blank printed number falls back to pageIndex, e.g. null with index 7 shows "7".
     */
    val displayNumber: String
        get() = printedPageNumber?.takeIf { it.isNotBlank() } ?: pageIndex.toString()
}
