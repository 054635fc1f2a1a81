/*
 * Holds the immutable state for browsing courses, reading pages and billing, and derives its
 * course lists from the navigation tree on each property read. The selected grade feeds the
 * visible publishers, all grades feed the full course list, and that list plus the stored
 * summaries resolve the user's own courses.
 */
package org.melvovik.airpointreading.ui

import org.melvovik.airpointreading.billing.StripePricing
import org.melvovik.airpointreading.model.CourseDetail
import org.melvovik.airpointreading.model.CourseGrade
import org.melvovik.airpointreading.model.CourseNavigation
import org.melvovik.airpointreading.model.CoursePage
import org.melvovik.airpointreading.model.CoursePublisher
import org.melvovik.airpointreading.model.CourseSummary
import org.melvovik.airpointreading.model.PointReadingPage

data class CourseUiState(
    val navigation: CourseNavigation? = null,
    val selectedGradeId: String? = null,
    val expandedPublisherId: String? = null,
    val myCourseIds: Set<String> = emptySet(),
    val storedMyCourses: List<CourseSummary> = emptyList(),
    val courseDetail: CourseDetail? = null,
    val readingDetail: PointReadingPage? = null,
    val readingPage: CoursePage? = null,
    val isLoading: Boolean = false,
    val status: String = "正在准备同步点读课程…",
    val error: String? = null,
    val isPro: Boolean = false,
    val pricing: StripePricing? = null,
    val billingBusy: Boolean = false,
    val billingMessage: String? = null,
    val remainingUses: Int? = null,
    val isProDialogVisible: Boolean = false,
) {
    /**
     * An unset or unmatched selectedGradeId falls back to the first grade, so a grade is selected
     * whenever navigation has any.
     */
    val selectedGrade: CourseGrade?
        get() = navigation?.grades?.firstOrNull { it.id == selectedGradeId } ?: navigation?.grades?.firstOrNull()

    val visiblePublishers: List<CoursePublisher>
        get() = selectedGrade?.publishers.orEmpty()

    /**
     * Flattened in grade, then publisher order; a course listed under several publishers appears
     * once per listing.
     */
    val allCourses: List<CourseSummary>
        get() = navigation?.grades
            .orEmpty()
            .flatMap { grade ->
                grade.publishers.flatMap { publisher -> publisher.courses }
            }

    // Keeps the stored order first, then any remaining ids; each id is resolved from the
    // current navigation and falls back to the stored summary.
    val myCourses: List<CourseSummary>
        get() {
            // associateBy keeps the last summary when a course id repeats.
            val courseLookup = allCourses.associateBy(CourseSummary::courseId)
            val storedLookup = storedMyCourses.associateBy(CourseSummary::courseId)
            // Example: stored [b, a] with ids {a, c} gives b, a, a, c, then b, a, c after
            // distinct, then a, c after the filter.
            val orderedCourseIds = (storedMyCourses.map(CourseSummary::courseId) + myCourseIds)
                .distinct()
                .filter(myCourseIds::contains)
            // Ids found in neither lookup are dropped.
            return orderedCourseIds.mapNotNull { courseId -> courseLookup[courseId] ?: storedLookup[courseId] }
        }
}
