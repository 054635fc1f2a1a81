/*
 * Builds the indexed lazy-list content for each course unit. For an index it takes that unit,
 * keeps only the pages whose unitId matches, and shows CourseUnitPanel expanded when
 * expandedUnitId holds this unit's id. All unit items share that one state, so at most one unit is
 * open and opening another closes the previous one.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import coil.ImageLoader
import coil.request.ImageRequest

import org.melvovik.airpointreading.model.CourseDetail
import org.melvovik.airpointreading.model.CoursePage
import org.melvovik.airpointreading.model.CourseUnit

/**
 * index must lie within items; the page filter scans all pages on each composition.
 */
internal fun courseUnitItem(
    items: List<CourseUnit>,
    detail: CourseDetail,
    imageRequest: (String) -> ImageRequest,
    imageLoader: ImageLoader,
    lastOpenedPageId: String?,
    state: CourseUiState,
    expandedUnitId: MutableState<String?>,
    onExpandedUnit: (String) -> Unit,
    onPage: (CoursePage) -> Unit,
    onPro: () -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val unit = items[index]
    val pages = detail.pages.filter { it.unitId == unit.unitId }
    val isExpanded = expandedUnitId.value == unit.unitId
    CourseUnitPanel(
        unit = unit,
        pages = pages,
        isExpanded = isExpanded,
        imageRequest = imageRequest,
        imageLoader = imageLoader,
        lastOpenedPageId = lastOpenedPageId,
        isPro = state.isPro,
        onToggle = {
            // Collapse the unit if it is already open, otherwise open it and report it.
            val next = if (expandedUnitId.value == unit.unitId) {
                // With unit "u1" open, tapping u1 again clears the selection.
                null
            } else {
                // Tapping "u2" while "u1" is open replaces the selection with "u2".
                unit.unitId
            }
            expandedUnitId.value = next
            if (next != null) {
                // Called only when a unit opens, never on collapse.
                onExpandedUnit(next)
            }
        },
        onPage = onPage,
        onPro = onPro,
    )
}
