/*
 * Robolectric tests of how the app starts when the content server cannot be reached. With nothing
 * cached it shows a load error that offers a retry. After one good start it shows the cached
 * courses with a notice instead.
 */
package org.melvovik.airpointreading

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.net.URI
import org.junit.Test
import org.junit.runner.RunWith
import org.melvovik.airpointreading.stubs.ContentStandIn
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentLoadingTest : AppTest() {
    @Test
    fun withTheServerDownAndNothingCachedTheErrorOffersARetry() {
        standIns.content.close()
        launchApp().use {
            compose.waitForText("课程载入失败")
            compose.onNodeWithText("知道了").assertExists()
            val again = ContentStandIn(sampleFolder, BuildConfig.TEXTBOOK_RESOURCE_TOKEN, URI(standIns.content.url).port)
            compose.onNodeWithText("重新载入").performClick()
            compose.waitForText("已载入 2 个年级")
            again.close()
        }
    }

    @Test
    fun aLaterStartWithTheServerDownShowsTheCachedCourses() {
        launchApp().use { compose.waitForText("已载入 2 个年级") }
        // The launch above filled the cache, so this second start can only show courses from that
        // cache.
        standIns.content.close()
        launchApp().use {
            compose.waitForText("已显示本地课程，暂时无法刷新")
            compose.onNodeWithText("选择同步点读课程").performClick()
            compose.waitForText("英语三年级上册")
        }
    }
}
