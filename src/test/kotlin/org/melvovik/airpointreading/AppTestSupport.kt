package org.melvovik.airpointreading

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.melvovik.airpointreading.stubs.ContentStandIn
import org.melvovik.airpointreading.stubs.UnlockStandIn

/** The shipped sample content that the content stand-in serves. */
val sampleFolder = File("stubs/sample")

/**
 * Starts both stand-ins on 127.0.0.1 and points the app at them through its settings (JVM system
 * properties). Used as the outer rule, so the app starts with them in place.
 */
class StandInsRule(private val folder: File = sampleFolder) : ExternalResource() {
    lateinit var content: ContentStandIn
    lateinit var unlock: UnlockStandIn

    public override fun before() {
        // The default ViewModel factory keeps the first test's Application in a static field, so a
        // later test's view model would read that test's files; a real process has one Application.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        content = ContentStandIn(folder, BuildConfig.TEXTBOOK_RESOURCE_TOKEN)
        unlock = UnlockStandIn()
        System.setProperty("airpoint.textbookResourceUrl", content.url)
        System.setProperty("airpoint.assetFilesUrl", content.filesUrl)
        System.setProperty("airpoint.unlockServiceUrl", unlock.url)
    }

    public override fun after() {
        content.close()
        unlock.close()
    }
}

/** MainActivity's tests: the stand-ins run around each test, which launches the app itself. */
abstract class AppTest {
    protected val standIns = StandInsRule()
    protected val compose = createEmptyComposeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(standIns).around(compose)

    protected fun click(text: String) = compose.onNodeWithText(text).performClick()
}

fun launchApp(intent: Intent? = null): ActivityScenario<MainActivity> =
    if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch(intent)

/** Waits, for network answers too, until some node shows the text (substring). */
fun ComposeTestRule.waitForText(text: String, timeoutMillis: Long = 10_000) =
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.hasText(text: String, substring: Boolean = true) =
    onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

/** Every text and content description on the screen and its dialogs, top to bottom. */
fun ComposeTestRule.screenTexts(): List<String> {
    val out = mutableListOf<String>()
    fun walk(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { out += "[$it]" }
        node.children.forEach(::walk)
    }
    onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
    return out
}
