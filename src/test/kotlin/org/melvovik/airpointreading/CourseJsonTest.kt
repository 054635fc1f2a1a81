/*
 * Unit tests of CourseJson parsing. They check that summaries fall back to an empty list on bad
 * input, that navigation drops publishers and grades left empty, that a book is found at each
 * nesting depth with its pages, and that point-reading sentences get ids and an order.
 */
package org.melvovik.airpointreading

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.melvovik.airpointreading.model.AccessLevel
import org.melvovik.airpointreading.model.CourseJson
import org.melvovik.airpointreading.model.NormalizedBounds

class CourseJsonTest {
    /**
     * A book entry with a bookName but no title field, and an imageURL but no cover path of its
     * own.
     */
    private val book = """{"bookId":"b1","bookName":"英语教科书","coverPageId":"p1","imageURL":"img/fallback.png","proUnitCount":1}"""

    @Test
    fun summariesFallBackToEmptyAndRoundTrip() {
        // Broken JSON, and an object where an array is expected, both give an empty list instead
        // of throwing.
        assertEquals(emptyList<Any>(), CourseJson.courseSummaries("{not json"))
        assertEquals(emptyList<Any>(), CourseJson.courseSummaries("""{"bookId":"b1"}"""))
        // The number and the string in the array are skipped, so only the book object is parsed.
        val parsed = CourseJson.courseSummaries("""[1, "x", $book]""")
        assertEquals(1, parsed.size)
        // The title comes out as "英语课程", not the bookName "英语教科书".
        assertEquals("英语课程", parsed[0].title)
        assertEquals("img/fallback.png", parsed[0].coverImagePath)
        // Turning the summaries back into text and parsing that text again gives an equal list.
        assertEquals(parsed, CourseJson.courseSummaries(CourseJson.courseSummaries(parsed)))
    }

    @Test
    fun navigationDropsEmptyPublishersThenEmptyGradesAndDefaultsTheRegion() {
        val navigation = CourseJson.navigation(
            """{"grades":[
              {"grade":"三年级","publishers":[{"publisher":"A","books":[$book]},{"publisher":"B","books":[]}]},
              {"grade":"四年级","publishers":[{"publisher":"C","books":[]}]}]}"""
        )
        // The input gives no region, so "CN" is used.
        assertEquals("CN", navigation.regionCode)
        // Publisher B has no books and is dropped. That leaves 四年级 with no publishers, so it is
        // dropped too.
        assertEquals(listOf("三年级"), navigation.grades.map { it.name })
        assertEquals(listOf("A"), navigation.grades[0].publishers.map { it.name })
        // Unlike courseSummaries, navigation throws when the top level is an array.
        assertTrue(runCatching { CourseJson.navigation("[]") }.isFailure)
    }

    @Test
    fun detailFindsTheBookAtEachDepthAndPagesOnContainerThenRoot() {
        val inner = """{"bookId":"b1","title":"课本","units":[{"unitId":"u1","unitIndex":2,"accessLevel":"PRO"}]}"""
        val page = """{"pageId":"p1","unitId":"u1","imageURL":"p1.png","pointReading":{"jsonFileName":" r.json ","taskId":"  "}}"""
        // The book sits at book.book, and the pages lie in the outer book object next to it.
        val nested = CourseJson.detail("""{"book":{"book":$inner,"pages":[$page, {"pageId":"p2"}]}}""")
        assertEquals("课程", nested.course.title)
        assertEquals(2, nested.course.pageCount)
        assertEquals(2, nested.units[0].index)
        assertEquals(AccessLevel.PRO, nested.units[0].accessLevel)
        assertEquals("p1.png", nested.pages[0].imagePath)
        // The file name is trimmed. The blank taskId becomes null, and a page without a
        // pointReading block has a null file name.
        assertEquals("r.json", nested.pages[0].jsonFileName)
        assertNull(nested.pages[0].taskId)
        assertNull(nested.pages[1].jsonFileName)
        // Here the pages lie at the root, beside the book object, not inside it.
        val rootPages = CourseJson.detail("""{"book":{"bookId":"b2","pageCount":9},"pages":[$page]}""")
        assertEquals("b2", rootPages.course.courseId)
        assertEquals(9, rootPages.course.pageCount)
        assertEquals(1, rootPages.pages.size)
        // A bare object with a bookId is read as the book itself.
        assertEquals("b3", CourseJson.detail("""{"bookId":"b3"}""").course.courseId)
    }

    @Test
    fun pointReadingIndexesKeptEntriesAndSortsByExplicitIndices() {
        // The string entry is skipped and the nested array is flattened. Entries without indices
        // get ids such as sentence-0-0 and sentence-0-1 from their position. A keeps "original"
        // over "originalText", and B falls back to "originalText".
        val reading = CourseJson.pointReading(
            """{"content":[
              "skipped",
              [{"original":"A","originalText":"ignored","bounds":{"x":0.5,"width":0.25}},{"originalText":"B"}],
              {"id":"c","original":"C","paragraphIndex":0,"sentenceIndex":0}]}"""
        )
        // The sort uses paragraph and sentence indices: A (0,0), C (0,0), B (0,1). A stays ahead
        // of C at the tie, in input order.
        assertEquals(listOf("sentence-0-0", "c", "sentence-0-1"), reading.sentences.map { it.id })
        assertEquals(listOf("A", "C", "B"), reading.sentences.map { it.original })
        // Missing bound fields become 0, and B has no bounds at all, so it gets null.
        assertEquals(NormalizedBounds(0.5f, 0f, 0.25f, 0f), reading.sentences[0].bounds)
        assertNull(reading.sentences[2].bounds)
        // The image width is absent and defaults to 0.
        assertEquals(0, reading.imageWidth)
    }
}
