/*
 * Handles a paid Pro unlock against a remote HTTP service and keeps the resulting entitlement in
 * private SharedPreferences. A purchase starts with createCheckout, which stores a pending
 * purchase id and returns a checkout URL for openCheckout. claimPending then polls the service
 * with that id, and once it reports paid with a release code, verifyReleaseCode sets the Pro flag,
 * last code and remaining uses. A code can also be entered directly through verifyReleaseCode.
 * Network calls go through get or post into execute, and requests carry a per-install id created
 * on first use.
 */
package org.melvovik.airpointreading.billing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import java.io.IOException
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class BillingRepository(private val context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * The service root comes from a JVM system property when set, else a built-in default.
     * Trailing slashes are removed so paths like "/api/health" join with exactly one slash.
     */
    private val baseUrl = (System.getProperty("airpoint.unlockServiceUrl") ?: "https://unlock-service.example").trimEnd('/')
    private val client = OkHttpClient.Builder()
        .connectTimeout(25, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    val isPro: Boolean
        get() = prefs.getBoolean(KEY_PRO, false)

    val lastReleaseCode: String?
        get() = prefs.getString(KEY_LAST_CODE, null)

    val pendingPurchaseId: String?
        get() = prefs.getString(KEY_PENDING_PURCHASE, null)

    /**
     * Null means no verification has ever stored a count, which is distinct from a stored count of
     * zero.
     */
    val remainingUses: Int?
        get() = if (prefs.contains(KEY_REMAINING_USES)) {
            prefs.getInt(KEY_REMAINING_USES, 0)
        } else {
            null
        }

    fun clearEntitlementForDebug() {
        // Intentionally does nothing.
    }

    /**
     * Any failure, whether network, HTTP error or a missing pricing field, yields the fallback of
     * 1200 cents in "cny", so this never throws.
     */
    suspend fun pricing(): StripePricing {
        return runCatching {
            val body = get("$baseUrl/api/health")
            val pricing = JSONObject(body).getJSONObject("pricing")
            StripePricing(
                cents = pricing.getInt("defaultPriceCents"),
                currency = pricing.getString("defaultCurrency")
            )
        }.getOrDefault(StripePricing(1200, "cny"))
    }

    /**
     * The id is generated locally, but the server may return its own, and whichever comes back is
     * stored as pending for claimPending. A response without success true throws
     * IllegalStateException with the server message or a default. Network errors from post
     * propagate.
     */
    suspend fun createCheckout(): CheckoutResult {
        val pricing = pricing()
        val purchaseId = "apr_" + UUID.randomUUID()
        val payload = JSONObject()
            .put("purchaseId", purchaseId)
            .put("installId", installId())
            .put("appPackage", context.packageName)
            .put("appVersion", "1.0")
            .put("locale", Locale.getDefault().toLanguageTag())
            .put("priceCents", pricing.cents)
            .put("currency", pricing.currency)
        val response = JSONObject(post("$baseUrl/api/stripe/create-checkout-session", payload))
        if (!response.optBoolean("success", false)) {
            error(response.optString("message", "无法创建支付页面"))
        }
        val result = CheckoutResult(
            purchaseId = response.optString("purchaseId", purchaseId),
            checkoutUrl = response.optString("checkoutUrl").takeIf { it.isNotBlank() },
            releaseCode = response.optString("releaseCode").takeIf { it.isNotBlank() }
        )
        prefs.edit().putString(KEY_PENDING_PURCHASE, result.purchaseId).apply()
        return result
    }

    /**
     * If launching the Custom Tab throws, the URL is opened with a plain ACTION_VIEW intent
     * instead. An exception from that fallback is not caught.
     */
    fun openCheckout(activity: Activity, url: String) {
        runCatching {
            CustomTabsIntent.Builder()
                .setShowTitle(true)
                .build()
                .launchUrl(activity, Uri.parse(url))
        }.getOrElse {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    /**
     * Blank ids are ignored so an existing pending id is not overwritten.
     */
    fun rememberPendingPurchase(purchaseId: String) {
        if (purchaseId.isNotBlank()) {
            prefs.edit().putString(KEY_PENDING_PURCHASE, purchaseId).apply()
        }
    }

    /**
     * Polls up to maxAttempts times, at least once, waiting two seconds between tries. For
     * example, with maxAttempts 3 and the service answering pending every time, attempts 0 and 1
     * wait and attempt 2 returns the pending result. A request failure waits and retries, except
     * on the last attempt, where it is rethrown.
     */
    suspend fun claimPending(maxAttempts: Int = 1): ClaimResult {
        val purchaseId = pendingPurchaseId
            ?: return ClaimResult(false, "not_found", null, "没有待确认的支付")
        var last: ClaimResult? = null
        repeat(maxAttempts.coerceAtLeast(1)) { index ->
            val body = runCatching {
                get("$baseUrl/api/stripe/claim-unlock?purchase_id=${Uri.encode(purchaseId)}&install_id=${Uri.encode(installId())}")
            }.getOrElse {
                if (index == maxAttempts.coerceAtLeast(1) - 1) throw it
                delay(2000)
                return@repeat
            }
            val json = JSONObject(body)
            val result = ClaimResult(
                success = json.optBoolean("success", false),
                status = json.optString("status", "error"),
                releaseCode = json.optString("releaseCode").takeIf { it.isNotBlank() },
                message = json.optString("message").takeIf { it.isNotBlank() }
            )
            last = result
            // Paid with a code hands off to finalizeCode, which verifies the code and only then
            // treats the purchase as done.
            if (result.status == "paid" && !result.releaseCode.isNullOrBlank()) {
                return finalizeCode(result)
            }
            // Any status other than pending, such as error or not_found, ends polling at once.
            if (result.status != "pending" || index == maxAttempts - 1) {
                return result
            }
            delay(2000)
        }
        // Reached only when the loop ends without returning; a stored result is preferred over the
        // generic pending reply.
        return last ?: ClaimResult(true, "pending", null, "正在确认支付")
    }

    /**
     * Blank input fails require with IllegalArgumentException before any request. On success the
     * trimmed code and remaining uses are stored via unlock, which also clears the pending
     * purchase. A missing remainingUses field counts as 0.
     */
    suspend fun verifyReleaseCode(code: String): VerifyResult {
        val clean = code.trim()
        require(clean.isNotEmpty()) { "请输入解锁码" }
        val payload = JSONObject()
            .put("code", clean)
            .put("installId", installId())
        val json = JSONObject(post("$baseUrl/api/unlock/verify", payload))
        val result = VerifyResult(
            success = json.optBoolean("success", false),
            remainingUses = json.optInt("remainingUses", 0),
            message = json.optString("message").takeIf { it.isNotBlank() }
        )
        if (result.success) {
            unlock(clean, result.remainingUses)
        }
        return result
    }

    /**
     * Exceptions from verifyReleaseCode propagate to claimPending's caller. On failure the pending
     * id stays stored so a later claim can retry.
     */
    private suspend fun finalizeCode(claim: ClaimResult): ClaimResult {
        val code = requireNotNull(claim.releaseCode)
        val verify = verifyReleaseCode(code)
        return if (verify.success) {
            prefs.edit().remove(KEY_PENDING_PURCHASE).apply()
            claim.copy(success = true, message = "Pro 已解锁")
        } else {
            claim.copy(success = false, message = verify.message ?: "解锁码验证失败")
        }
    }

    /**
     * Written in one edit so the Pro flag, code and count change together. Negative counts are
     * stored as 0, e.g. -2 becomes 0.
     */
    private fun unlock(code: String, remainingUses: Int) {
        prefs.edit()
            .putBoolean(KEY_PRO, true)
            .putString(KEY_LAST_CODE, code)
            .putInt(KEY_REMAINING_USES, remainingUses.coerceAtLeast(0))
            .remove(KEY_PENDING_PURCHASE)
            .apply()
    }

    /**
     * Created lazily on first use and persisted; a stored blank value is replaced with a new UUID.
     * The same id is sent with checkout, claim and verify requests.
     */
    private fun installId(): String {
        prefs.getString(KEY_INSTALL_ID, null)?.takeIf { it.isNotBlank() }?.let { return it }
        val value = UUID.randomUUID().toString()
        prefs.edit().putString(KEY_INSTALL_ID, value).apply()
        return value
    }

    /**
     * Runs the blocking call on the IO dispatcher so callers can invoke it from the main thread.
     */
    private suspend fun get(url: String): String = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(url)
            .header("Accept-Language", Locale.getDefault().toLanguageTag())
            .get()
            .build()
        execute(request)
    }

    private suspend fun post(url: String, payload: JSONObject): String = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(url)
            .header("Accept-Language", Locale.getDefault().toLanguageTag())
            .post(payload.toString().toRequestBody(jsonMediaType))
            .build()
        execute(request)
    }

    /**
     * The body is read before the status check so an error response can supply its JSON message.
     * If it has none, e.g. a 502 with an HTML page, the message is "HTTP 502". use closes the
     * response on both paths.
     */
    private fun execute(request: Request): String {
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                val message = runCatching { JSONObject(body).optString("message") }
                    .getOrNull()
                    ?.takeIf { it.isNotBlank() }
                    ?: "HTTP ${response.code}"
                throw IOException(message)
            }
            return body
        }
    }

    /**
     * Preference keys shared by the properties above and the write paths; renaming one leaves
     * already stored values unread.
     */
    private companion object {
        const val PREFS_NAME = "air_point_reading_billing"
        const val KEY_PRO = "is_pro"
        const val KEY_LAST_CODE = "last_release_code"
        const val KEY_PENDING_PURCHASE = "pending_purchase_id"
        const val KEY_INSTALL_ID = "install_id"
        const val KEY_REMAINING_USES = "remaining_unlock_uses"
    }
}
