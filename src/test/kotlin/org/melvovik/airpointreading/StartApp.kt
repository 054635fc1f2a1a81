package org.melvovik.airpointreading

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start here: MainActivity under Robolectric against the stand-ins and the sample
 * content; prints what the screen shows. Not a test (surefire skips the name): run it with the
 * README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp : AppTest() {
    @Test
    fun start() {
        launchApp().use {
            runCatching { compose.waitUntil(15_000) { compose.hasText("已载入") || compose.hasText("失败") } }
            compose.waitForIdle()
            println("==== MainActivity shows ====")
            compose.screenTexts().forEach(::println)
            println("============================")
        }
    }
}
