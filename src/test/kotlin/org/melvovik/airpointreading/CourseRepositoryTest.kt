package org.melvovik.airpointreading

import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.melvovik.airpointreading.data.CourseRepository
import org.melvovik.airpointreading.stubs.ContentStandIn
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric tests of CourseRepository against a ContentStandIn. Navigation, course detail and
 * point reading that were fetched can be read back from the cache by a new repository after the
 * server is gone. Failed refreshes throw and leave the cache as it was. Audio sources resolve to a
 * remote URL until cacheReadingAudio stores the files, and then to the local file.
 */
@RunWith(RobolectricTestRunner::class)
class CourseRepositoryTest {
    @get:Rule
    val temp = TemporaryFolder()

    /**
     * The app reads its service URLs from these system properties, so they are set before the
     * repository is built.
     */
    private fun repository(server: ContentStandIn): CourseRepository {
        System.setProperty("airpoint.textbookResourceUrl", server.url)
        System.setProperty("airpoint.assetFilesUrl", server.filesUrl)
        return CourseRepository(ApplicationProvider.getApplicationContext())
    }

    /**
     * Copies the sample into a temporary folder so that a test can rewrite files without changing
     * the shared sample.
     */
    private fun folder(): File = temp.newFolder().also { sampleFolder.copyRecursively(it) }

    @Test
    fun refreshedContentIsCachedForALaterStartWithoutTheServer() = runBlocking {
        val server = ContentStandIn(sampleFolder, BuildConfig.TEXTBOOK_RESOURCE_TOKEN)
        val repository = repository(server)
        assertNull(repository.cachedNavigation())
        assertNull(repository.cachedCourseDetail("pep-3a-p1"))
        val navigation = repository.refreshNavigation()
        val detail = repository.refreshCourseDetail("pep-3a-p1")
        val reading = repository.pointReading("reading/pep-3a-p1.json")
        server.close()
        // A second instance on the same context reads what the first one stored, so the cache
        // outlives a single repository.
        val later = CourseRepository(ApplicationProvider.getApplicationContext())
        assertEquals(navigation, later.cachedNavigation())
        assertEquals(detail, later.cachedCourseDetail("pep-3a-p1"))
        assertEquals(reading, later.cachedPointReading("reading/pep-3a-p1.json"))
        // With the server closed, a refresh fails with an IOException and does not fall back to
        // the cache.
        assertTrue(runCatching { later.refreshNavigation() }.exceptionOrNull() is IOException)
    }

    @Test
    fun failedRefreshesThrowAndKeepTheCache() = runBlocking {
        val content = folder()
        val server = ContentStandIn(content, BuildConfig.TEXTBOOK_RESOURCE_TOKEN)
        val repository = repository(server)
        val navigation = repository.refreshNavigation()
        File(content, "navigation.json").writeText("{broken")
        assertTrue(runCatching { repository.refreshNavigation() }.isFailure)
        assertEquals(navigation, repository.cachedNavigation())
        assertEquals("HTTP 404", runCatching { repository.refreshCourseDetail("missing") }.exceptionOrNull()?.message)
        server.close()
    }

    @Test
    fun audioSourceIsNullForABlankNameThenRemoteThenTheStoredFile() = runBlocking {
        val server = ContentStandIn(sampleFolder, BuildConfig.TEXTBOOK_RESOURCE_TOKEN)
        val repository = repository(server)
        val detail = repository.refreshCourseDetail("pep-3a-p1")
        val page = detail.pages.first()
        val reading = repository.pointReading(requireNotNull(page.jsonFileName))
        // A blank file name gives no source at all.
        assertNull(repository.audioSource(page, " "))
        // The remote source is built from the files URL, "audio", the page's task id and the name,
        // for example task-p1/s1.wav.
        assertEquals("${server.filesUrl}/audio/task-p1/s1.wav", repository.audioSource(page, "s1.wav"))
        // After the audio is cached, the same call returns a local path whose bytes match the
        // sample file.
        repository.cacheReadingAudio(page, reading)
        val local = File(requireNotNull(repository.audioSource(page, "s1.wav")))
        assertTrue(local.isFile)
        assertEquals(File(sampleFolder, "files/audio/task-p1/s1.wav").readBytes().toList(), local.readBytes().toList())
        server.close()
    }
}
