/*
 * Drives the Pro purchase flow under Robolectric against the local unlock server
 * `standIns.unlock`, which always refuses codes at verify and reports a purchase as pending until
 * `markPaid` is called, so every test ends with Pro still locked. `buy` opens the dialog, starts
 * checkout and returns the one purchase id the server recorded. The tests then bring that id back
 * through a return link, a paid re-check or typed codes. They count the server's request log to
 * show how many claim or verify calls reached it.
 */
package org.melvovik.airpointreading

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.melvovik.airpointreading.ui.CourseViewModel
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class ProUnlockTest : AppTest() {
    /**
     * Waits for the grade count first, so Pro is clicked only after content loads; the price reads
     * CNY 12.00 because the server's defaults are 1200 cents in cny.
     */
    private fun openProDialog() {
        compose.waitForText("已载入 2 个年级")
        click("Pro")
        compose.waitForText("一次购买 CNY 12.00")
    }

    /** Buys: the checkout page opens in the browser and the purchase stays pending. */
    private fun ActivityScenario<MainActivity>.buy(): String {
        openProDialog()
        click("立即解锁")
        compose.waitForText("支付完成后会自动返回并解锁")
        // single() throws unless the server holds exactly one purchase, so buy works once per
        // fresh server.
        val purchaseId = standIns.unlock.purchaseIds().single()
        onActivity { activity ->
            val opened = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals("${standIns.unlock.url}/checkout/$purchaseId", opened.dataString)
        }
        compose.onNodeWithText("检查支付结果").assertExists()
        return purchaseId
    }

    private fun assertStillLocked() {
        compose.onNodeWithText("解锁 Pro").assertExists()
        assertFalse(compose.hasText("Pro 已解锁"))
    }

    @Test
    fun buyingOpensTheCheckoutAndTheReturnLinkFindsItUnpaid() {
        val purchaseId = launchApp().use { it.buy() }
        // setClass aims the link straight at MainActivity, so launching it does not depend on
        // resolving the custom scheme.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("airpointreading://stripe-return?purchase_id=$purchaseId"))
            .setClass(androidx.test.core.app.ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        launchApp(link).use { app ->
            compose.waitUntil(10_000) {
                // Each poll advances the main looper two seconds, so delayed work posted by the
                // claim check can run within the 10 000 ms limit.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
                compose.hasText("暂未收到支付确认，请稍后再次检查")
            }
            assertStillLocked()
            // Counted before recreate so the comparison below shows recreation sent no further
            // claim request.
            val claims = standIns.unlock.requests.count { it == "GET /api/stripe/claim-unlock" }
            assertTrue(claims > 0)
            // A re-created screen (rotation) must not handle the same return link again.
            app.recreate()
            compose.waitForText("暂未收到支付确认，请稍后再次检查")
            assertEquals(claims, standIns.unlock.requests.count { it == "GET /api/stripe/claim-unlock" })
        }
    }

    @Test
    fun aPaidPurchaseHasItsCodeRefusedAndProStaysLocked() {
        launchApp().use { app ->
            standIns.unlock.markPaid(app.buy())
            click("检查支付结果")
            compose.waitForText("解锁码无效")
            assertStillLocked()
            assertTrue(standIns.unlock.requests.contains("POST /api/unlock/verify"))
        }
    }

    @Test
    fun typedCodesAreRefusedAndABlankOneNeverLeavesTheApp() {
        launchApp().use { app ->
            openProDialog()
            click("已有解锁码？")
            compose.onNodeWithText("解锁码").performTextInput("   ")
            compose.onNodeWithText("使用解锁码").assertIsNotEnabled()
            // Calls verifyCode directly to get past the disabled button and show the view model
            // itself rejects blank input without a request.
            app.onActivity { ViewModelProvider(it)[CourseViewModel::class.java].verifyCode("   ") }
            compose.waitUntil { compose.hasText("请输入解锁码", substring = false) }
            assertFalse(standIns.unlock.requests.contains("POST /api/unlock/verify"))
            compose.onNodeWithText("解锁码").performTextInput("APR-1234")
            click("使用解锁码")
            compose.waitForText("解锁码无效")
            // Exactly one verify call: the blank attempt added none.
            assertEquals(1, standIns.unlock.requests.count { it == "POST /api/unlock/verify" })
            assertStillLocked()
        }
    }
}
