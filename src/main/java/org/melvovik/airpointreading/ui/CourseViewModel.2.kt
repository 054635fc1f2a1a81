package org.melvovik.airpointreading.ui

import org.melvovik.airpointreading.model.CourseDetail
import org.melvovik.airpointreading.model.CoursePage
import org.melvovik.airpointreading.model.CourseUnit

/**
 * 决定初始展开哪一个 unit（只考虑含有页面的 unit）。优先用本地缓存的 [storedUnitId]；
 * 否则用含 [lastPageId] 页的 unit；再否则用第一个 groupType 为 unit 的，
 * 然后第一个非 book_info 的，最后第一个。
 */
fun resolveInitialExpandedUnitId(
    detail: CourseDetail,
    lastPageId: String?,
    storedUnitId: String?,
): String? {
    val sortedUnits = detail.units.sortedBy { it.index }
    val pageUnitIds = detail.pages.map { it.unitId }.toSet()
    // Units with no pages are dropped and the rest are sorted by index, so every fallback picks
    // the lowest-index unit that has pages. The result is null when no unit has pages.
    val realUnits = sortedUnits.filter { it.unitId in pageUnitIds }
    val fromLast = lastPageId?.let { pid ->
        detail.pages.firstOrNull { it.pageId == pid }?.unitId
    }
    // A stored id wins over the last page's unit, but only while that unit still has pages.
    if (storedUnitId != null && realUnits.any { it.unitId == storedUnitId }) {
        return storedUnitId
    }
    val candidate = fromLast?.takeIf { uid -> realUnits.any { it.unitId == uid } }
    return candidate
        ?: realUnits.firstOrNull { it.groupType.equals("unit", ignoreCase = true) }?.unitId
        ?: realUnits.firstOrNull { !it.groupType.equals("book_info", ignoreCase = true) }?.unitId
        ?: realUnits.firstOrNull()?.unitId
}
