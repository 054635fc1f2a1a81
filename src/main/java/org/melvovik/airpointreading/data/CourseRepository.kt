package org.melvovik.airpointreading.data

import android.content.Context
import coil.request.ImageRequest
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import org.melvovik.airpointreading.BuildConfig
import org.melvovik.airpointreading.model.CourseDetail
import org.melvovik.airpointreading.model.CourseJson
import org.melvovik.airpointreading.model.CourseNavigation
import org.melvovik.airpointreading.model.CoursePage
import org.melvovik.airpointreading.model.PointReadingPage

/**
 * Every character outside letters, digits, dot, underscore and hyphen becomes "_", so "a/b c"
 * gives "a_b_c".
 */
internal fun String.safeFileName(): String = replace(Regex("""[^A-Za-z0-9._-]"""), "_")

/**
 * URLEncoder encodes spaces as "+" for forms, so they are changed to "%20" for path use: "a b"
 * gives "a%20b".
 */
internal fun String.urlPath(): String =
    URLEncoder.encode(this, Charsets.UTF_8.name())
        .replace("+", "%20")

/**
 * Loads courses from the textbook resource API and the asset file host, and keeps every JSON body
 * and sentence audio file under files/cache, so a later start can show them before refreshing.
 * Each base URL can be pointed elsewhere with a JVM system property (see [setting]).
 */
class CourseRepository(private val context: Context) {
    private val resourceUrl = setting("airpoint.textbookResourceUrl", BuildConfig.TEXTBOOK_RESOURCE_URL)
    private val assetUrl = setting("airpoint.assetFilesUrl", BuildConfig.ASSET_FILES_URL)
    private val cacheDir = File(context.filesDir, "cache")
    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    suspend fun cachedNavigation(): CourseNavigation? = cached(NAVIGATION_FILE, CourseJson::navigation)

    suspend fun refreshNavigation(): CourseNavigation = fetch(api("course-navigation"), NAVIGATION_FILE, CourseJson::navigation)

    suspend fun cachedCourseDetail(coverPageId: String): CourseDetail? = cached(detailFile(coverPageId), CourseJson::detail)

    suspend fun refreshCourseDetail(coverPageId: String): CourseDetail =
        fetch(api("course-detail/${coverPageId.urlPath()}"), detailFile(coverPageId), CourseJson::detail)

    suspend fun cachedPointReading(jsonFileName: String): PointReadingPage? = cached(readingFile(jsonFileName), CourseJson::pointReading)

    suspend fun pointReading(jsonFileName: String): PointReadingPage =
        fetch(asset(jsonFileName), readingFile(jsonFileName), CourseJson::pointReading)

    /**
     * Downloads each sentence's audio that is not stored yet. A file that fails is skipped, so it
     * plays from the network instead.
     */
    suspend fun cacheReadingAudio(page: CoursePage, reading: PointReadingPage) = withContext(Dispatchers.IO) {
        reading.sentences.map { it.voiceFileName }.filter { it.isNotBlank() }.distinct().forEach { fileName ->
            val target = audioFile(page, fileName)
            if (!target.exists()) {
                runCatching {
                    val part = File(target.parentFile, target.name + ".part")
                    request(audioUrl(page, fileName)).use { body -> part.outputStream().use { body.byteStream().copyTo(it) } }
                    part.renameTo(target)
                }
            }
        }
    }

    fun imageRequest(fileName: String): ImageRequest =
        ImageRequest.Builder(context).data(asset(fileName)).crossfade(true).build()

    /**
     * A blank name has no audio. A stored file wins over the remote URL.
     */
    fun audioSource(page: CoursePage, fileName: String): String? {
        if (fileName.isBlank()) return null
        val local = audioFile(page, fileName)
        return if (local.exists()) local.absolutePath else audioUrl(page, fileName)
    }

    private suspend fun <T> cached(name: String, parse: (String) -> T): T? = withContext(Dispatchers.IO) {
        val file = File(cacheDir, name)
        if (file.exists()) runCatching { parse(file.readText()) }.getOrNull() else null
    }

    /**
     * The body is stored only after it parses, so a broken answer never replaces good content.
     */
    private suspend fun <T> fetch(url: String, name: String, parse: (String) -> T): T = withContext(Dispatchers.IO) {
        val body = request(url).use { it.string() }
        val result = parse(body)
        File(cacheDir, name).apply { parentFile?.mkdirs() }.writeText(body)
        result
    }

    private fun request(url: String): ResponseBody {
        val request = Request.Builder()
            .url(url)
            .header("Authorization", "Bearer ${BuildConfig.TEXTBOOK_RESOURCE_TOKEN}")
            .get()
            .build()
        val response = client.newCall(request).execute()
        if (!response.isSuccessful) {
            response.close()
            throw IOException("HTTP ${response.code}")
        }
        return requireNotNull(response.body)
    }

    private fun api(path: String) = "${resourceUrl.trimEnd('/')}/api/$path"

    private fun asset(path: String) = "${assetUrl.trimEnd('/')}/" + path.trimStart('/').split('/').joinToString("/") { it.urlPath() }

    private fun audioFolder(page: CoursePage) = page.taskId ?: page.pageId

    private fun audioUrl(page: CoursePage, fileName: String) = asset("audio/${audioFolder(page)}/$fileName")

    private fun audioFile(page: CoursePage, fileName: String) =
        File(cacheDir, "audio/${audioFolder(page).safeFileName()}/${fileName.safeFileName()}").apply { parentFile?.mkdirs() }

    private fun detailFile(coverPageId: String) = "detail/${coverPageId.safeFileName()}.json"

    private fun readingFile(jsonFileName: String) = "reading/${jsonFileName.safeFileName()}"

    private companion object {
        const val NAVIGATION_FILE = "navigation.json"

        /** A JVM system property named [key] replaces the built-in URL, e.g. for a local stand-in. */
        fun setting(key: String, default: String): String = System.getProperty(key)?.takeIf { it.isNotBlank() } ?: default
    }
}
