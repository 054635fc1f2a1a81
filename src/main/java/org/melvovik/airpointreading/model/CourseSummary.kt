/*
 * Summarises a course for listing, with unit counts split into free and pro tiers.
 */
package org.melvovik.airpointreading.model

data class CourseSummary(
    val courseId: String,
    val title: String,
    val grade: String,
    val volume: String,
    val subject: String,
    val publisher: String,
    val freeUnitCount: Int,
    val proUnitCount: Int,
    val coverPageId: String,
    val coverImagePath: String,
) {
    /**
     * True only when at least one pro unit exists, whatever the free count.
     */
    val hasProContent: Boolean get() = proUnitCount > 0
}
