/*
 * Builds the course detail screen as a function applied to a LazyListScope: one fixed header item,
 * then one item per entry of orderedUnits. It builds no rows itself and only forwards its
 * constructor values to courseHeaderItem and courseUnitItem, which produce the item content. The
 * expanded-unit state and the callbacks are passed through unchanged, so the caller handles clicks
 * and expansion changes.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import coil.ImageLoader
import coil.request.ImageRequest
import org.melvovik.airpointreading.model.CourseDetail
import org.melvovik.airpointreading.model.CoursePage
import org.melvovik.airpointreading.model.CourseUnit

class CourseDetailLazyContent(
    private val orderedUnits: List<CourseUnit>,
    private val cover: CoursePage?,
    private val imageRequestFactory: (String) -> ImageRequest,
    private val imageLoader: ImageLoader,
    private val courseDetail: CourseDetail,
    private val courseState: CourseUiState,
    private val lastOpenedPageId: String?,
    private val expandedUnitId: MutableState<String?>,
    private val onExpandedUnit: (String) -> Unit,
    private val onPage: (CoursePage) -> Unit,
    private val onPro: () -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Lazy list keys must be unique, so this fixed string must never equal a unit id that
        // UnitIdGetter returns for orderedUnits.
        lazyColumn.item(key = "course-header") {
            // courseHeaderItem returns a content function that is applied at once to this item's
            // scope.
            courseHeaderItem(cover, imageRequestFactory, imageLoader, courseDetail, courseState)(this)
        }
        // The count comes from orderedUnits.size, so the key, content-type and content lambdas must
        // all index this same list.
        lazyColumn.items(
            orderedUnits.size,
            ItemKeyAt(UnitIdGetter, orderedUnits),
            ItemContentTypeAt(NoContentType, orderedUnits),
            courseUnitItem(
                orderedUnits,
                courseDetail,
                imageRequestFactory,
                imageLoader,
                lastOpenedPageId,
                courseState,
                expandedUnitId,
                onExpandedUnit,
                onPage,
                onPro,
            ),
        )
    }
}
