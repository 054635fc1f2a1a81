package org.melvovik.airpointreading

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.melvovik.airpointreading.model.AccessLevel
import org.melvovik.airpointreading.model.CourseDetail
import org.melvovik.airpointreading.model.CourseInfo
import org.melvovik.airpointreading.model.CoursePage
import org.melvovik.airpointreading.model.CourseUnit
import org.melvovik.airpointreading.ui.resolveInitialExpandedUnitId

/**
 * Tests the order in which resolveInitialExpandedUnitId picks a unit. It takes the stored unit if
 * that unit has pages, then the unit of the last page, then the lowest-index unit of type unit
 * (any case) that has pages. After that it takes the first unit that is not book_info, then the
 * first unit. With no pages it returns null.
 */
class InitialExpandedUnitTest {
    private fun unit(id: String, index: Int, type: String) = CourseUnit(id, id, index, type, AccessLevel.FREE, null, null)
    private fun page(id: String, unitId: String) =
        CoursePage(id, "c", unitId, "", AccessLevel.FREE, 0, null, "", "", 0, 0, "", null, null)

    /**
     * The units are listed out of index order, and "empty" has no pages, so neither list position
     * nor lowest index alone gives the expected answers.
     */
    private val detail = CourseDetail(
        CourseInfo("c", "", "", "", "", "", 0),
        units = listOf(unit("unit2", 3, "unit"), unit("empty", 0, "unit"), unit("info", 1, "book_info"), unit("extra", 2, "appendix"), unit("unit1", 2, "UNIT")),
        pages = listOf(page("p-info", "info"), page("p-extra", "extra"), page("p-u1", "unit1"), page("p-u2", "unit2")),
    )

    @Test
    fun storedUnitThenLastPageThenFirstUnitThenFirstNonInfoThenFirst() {
        assertEquals("unit2", resolveInitialExpandedUnitId(detail, lastPageId = "p-u1", storedUnitId = "unit2"))
        assertEquals("info", resolveInitialExpandedUnitId(detail, lastPageId = "p-info", storedUnitId = "empty"))
        // unit2 (index 3) and unit1 (index 2, type "UNIT") both have pages, and "empty" (index 0)
        // has none, so unit1 wins.
        assertEquals("unit1", resolveInitialExpandedUnitId(detail, lastPageId = "gone", storedUnitId = null))
        val noUnits = detail.copy(units = detail.units.filter { it.groupType == "book_info" || it.groupType == "appendix" })
        assertEquals("extra", resolveInitialExpandedUnitId(noUnits, null, null))
        val onlyInfo = detail.copy(units = detail.units.filter { it.groupType == "book_info" })
        assertEquals("info", resolveInitialExpandedUnitId(onlyInfo, null, null))
        // With no pages, even a stored unit that exists gives null.
        assertNull(resolveInitialExpandedUnitId(detail.copy(pages = emptyList()), null, "unit1"))
    }
}
