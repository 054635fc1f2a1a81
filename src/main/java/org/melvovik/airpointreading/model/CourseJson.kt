/*
 * Turns JSON text into course models, and one list of summaries back into JSON. It relies on the
 * lenient helpers in CourseModels, so missing or null keys become empty strings, zeros or empty
 * lists instead of errors. Course lists, a grade and publisher navigation tree, a course detail
 * with units and pages, and a point-reading page with sentences are each read from their own
 * document. Titles, unit titles and summaries pass through courseWording before they reach the
 * models. The object keeps no state, so its functions can be called in any order.
 */
package org.melvovik.airpointreading.model

import org.json.JSONArray
import org.json.JSONObject

/** Pure parser from JSON into UI/domain models. */
object CourseJson {
    /**
     * If parsing throws, for example because the text is not a JSON array, the whole result
     * becomes an empty list. Array elements that are not objects are skipped by objects().
     */
    fun courseSummaries(json: String): List<CourseSummary> = runCatching {
        JSONArray(json).objects().map { it.summary() }
    }.getOrDefault(emptyList())

    /**
     * Writes the same key names that summary() reads, so the output can be read back by
     * courseSummaries(String). coverImagePath goes out under "coverImageURL".
     */
    fun courseSummaries(courses: List<CourseSummary>): String {
        val array = JSONArray()
        courses.forEach { summary ->
            array.put(
                JSONObject()
                    .put("bookId", summary.courseId)
                    .put("bookName", summary.title)
                    .put("grade", summary.grade)
                    .put("volume", summary.volume)
                    .put("subject", summary.subject)
                    .put("publisher", summary.publisher)
                    .put("freeUnitCount", summary.freeUnitCount)
                    .put("proUnitCount", summary.proUnitCount)
                    .put("coverPageId", summary.coverPageId)
                    .put("coverImageURL", summary.coverImagePath)
            )
        }
        return array.toString()
    }

    /**
     * Unlike courseSummaries, malformed JSON throws here. Publishers with no books are dropped,
     * and then so are grades left with no publishers. For example, a grade whose only publisher
     * has an empty "books" array disappears entirely.
     */
    fun navigation(json: String): CourseNavigation {
        val root = JSONObject(json)
        val grades = root.array("grades").objects().map { gradeObj ->
            val grade = gradeObj.text("grade")
            val publishers = gradeObj.array("publishers").objects().map { pubObj ->
                val publisher = pubObj.text("publisher")
                CoursePublisher(
                    name = publisher,
                    courses = pubObj.array("books").objects().map { it.summary() }
                )
            }.filter { it.courses.isNotEmpty() }
            CourseGrade(grade, publishers)
        }.filter { it.publishers.isNotEmpty() }
        // regionCode defaults to "CN" when the key is absent or null.
        return CourseNavigation(root.text("regionCode", "CN"), grades)
    }

    /**
     * Accepts book fields at the root, under "book", or under "book.book". Pages are looked up in
     * the container first and then at the root. For {"book":{"book":{...},"pages":[...]}}, bookObj
     * is the inner object and pages come from the middle one.
     */
    fun detail(json: String): CourseDetail {
        val root = JSONObject(json)
        val bookContainer = root.objectOrNull("book") ?: root
        val bookObj = bookContainer.objectOrNull("book") ?: bookContainer
        val pages = (bookContainer.optJSONArray("pages") ?: root.optJSONArray("pages") ?: JSONArray())
        // pageCount falls back to the number of parsed page entries when "pageCount" is missing.
        val info = CourseInfo(
            courseId = bookObj.text("bookId"),
            title = bookObj.text("title").courseWording(),
            grade = bookObj.text("grade"),
            volume = bookObj.text("volume"),
            subject = bookObj.text("subject"),
            publisher = bookObj.text("publisher"),
            pageCount = bookObj.optInt("pageCount", pages.length())
        )
        val units = bookObj.array("units").objects().map { unit ->
            CourseUnit(
                unitId = unit.text("unitId"),
                title = unit.text("title").courseWording(),
                index = unit.optInt("unitIndex", 0),
                groupType = unit.text("groupType"),
                accessLevel = AccessLevel.from(unit.optString("accessLevel")),
                startPageId = unit.nullableText("startPageId"),
                endPageId = unit.nullableText("endPageId")
            )
        }
        // jsonFileName and taskId are null when the page has no "pointReading" object or the value is
        // blank.
        val pageList = pages.objects().map { page ->
            val pointReading = page.objectOrNull("pointReading")
            CoursePage(
                pageId = page.text("pageId"),
                courseId = page.text("bookId"),
                unitId = page.text("unitId"),
                unitTitle = page.text("unitTitle").courseWording(),
                accessLevel = AccessLevel.from(page.optString("accessLevel")),
                pageIndex = page.optInt("pageIndex", 0),
                printedPageNumber = page.nullableText("printedPageNumber"),
                pageType = page.text("pageType"),
                imagePath = page.text("imageURL"),
                imageWidth = page.optInt("imageWidth", 0),
                imageHeight = page.optInt("imageHeight", 0),
                summary = page.text("summary").courseWording(),
                jsonFileName = pointReading?.nullableText("jsonFileName"),
                taskId = pointReading?.nullableText("taskId")
            )
        }
        return CourseDetail(course = info, units = units, pages = pageList)
    }

    /**
     * Each entry of "content" is a paragraph: either an array of sentence objects or a single
     * sentence object. Entries that are neither are dropped by objectsOrArrays().
     */
    fun pointReading(json: String): PointReadingPage {
        val root = JSONObject(json)
        val manualMetadata = root.objectOrNull("manualMetadata")
        val sentences = root.array("content").objectsOrArrays().flatMapIndexed { paragraphIndex, value ->
            val sentenceArray = value as? JSONArray ?: JSONArray().put(value)
            sentenceArray.objects().mapIndexed { sentenceIndex, item ->
                val bounds = item.objectOrNull("bounds")?.let {
                    NormalizedBounds(
                        x = it.optDouble("x", 0.0).toFloat(),
                        y = it.optDouble("y", 0.0).toFloat(),
                        width = it.optDouble("width", 0.0).toFloat(),
                        height = it.optDouble("height", 0.0).toFloat()
                    )
                }
                // The id defaults to a positional one such as "sentence-2-0", and "original" falls
                // back to "originalText". Explicit paragraphIndex and sentenceIndex values
                // override the positions.
                PointSentence(
                    id = item.text("id", "sentence-$paragraphIndex-$sentenceIndex"),
                    original = item.text("original", item.text("originalText")),
                    translation = item.text("translation"),
                    teachingNotes = item.array("teachingNotes").strings(),
                    voiceFileName = item.text("voiceFileName"),
                    paragraphIndex = item.optInt("paragraphIndex", paragraphIndex),
                    sentenceIndex = item.optInt("sentenceIndex", sentenceIndex),
                    bounds = bounds
                )
            }
        }
        // Sentences are sorted by paragraphIndex, then sentenceIndex, so explicit indexes decide
        // the order rather than array order. Image size comes from manualMetadata and is 0 when
        // that object is absent.
        return PointReadingPage(
            id = root.text("id"),
            title = root.text("title"),
            summary = root.text("summary").courseWording(),
            imageWidth = manualMetadata?.optInt("imageWidth", 0) ?: 0,
            imageHeight = manualMetadata?.optInt("imageHeight", 0) ?: 0,
            sentences = sentences.sortedWith(compareBy(PointSentence::paragraphIndex, PointSentence::sentenceIndex))
        )
    }

    /**
     * Shared by courseSummaries and navigation. The cover falls back to "imageURL" when
     * "coverImageURL" is absent or null.
     */
    private fun JSONObject.summary() = CourseSummary(
        courseId = text("bookId"),
        title = text("bookName").courseWording(),
        grade = text("grade"),
        volume = text("volume"),
        subject = text("subject"),
        publisher = text("publisher"),
        freeUnitCount = optInt("freeUnitCount", 0),
        proUnitCount = optInt("proUnitCount", 0),
        coverPageId = text("coverPageId"),
        coverImagePath = text("coverImageURL", text("imageURL"))
    )

    // Replaces textbook wording with course wording.
    private fun String.courseWording() = replace("教科书", "课程").replace("课本", "课程").replace("书本", "课程")
}
