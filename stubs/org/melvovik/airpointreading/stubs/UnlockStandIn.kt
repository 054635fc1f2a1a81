// Stand-in for the Pro unlock service, which can't be had here. It answers, on 127.0.0.1, the
// four endpoints BillingRepository calls:
//   GET  /api/health                          -> pricing
//   POST /api/stripe/create-checkout-session  -> the purchase id and a checkout URL on this stand-in
//   GET  /api/stripe/claim-unlock             -> "pending" (unpaid) until a test's own markPaid call
//   POST /api/unlock/verify                   -> always refused: no code is ever valid
// Nothing here can unlock Pro.
package org.melvovik.airpointreading.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class UnlockStandIn(private val priceCents: Int = 1200, private val currency: String = "cny") : Closeable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** purchase id -> release code once paid, "" while unpaid. */
    private val purchases = ConcurrentHashMap<String, String>()

    /** Every request the stand-in answered, as "METHOD path". */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    /** Only a test calls this: the purchase counts as paid and claim-unlock hands out a code. */
    fun markPaid(purchaseId: String) {
        purchases[purchaseId] = "APR-" + UUID.randomUUID().toString().take(8).uppercase()
    }

    fun purchaseIds(): Set<String> = purchases.keys.toSet()

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        requests.add("${exchange.requestMethod} $path")
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        when (path) {
            "/api/health" -> json(exchange, 200, JSONObject().put("ok", true).put(
                "pricing", JSONObject().put("defaultPriceCents", priceCents).put("defaultCurrency", currency)))
            "/api/stripe/create-checkout-session" -> {
                val purchaseId = JSONObject(exchange.requestBody.readBytes().decodeToString()).optString("purchaseId")
                    .ifBlank { "apr_" + UUID.randomUUID() }
                purchases.putIfAbsent(purchaseId, "")
                json(exchange, 200, JSONObject().put("success", true).put("purchaseId", purchaseId)
                    .put("checkoutUrl", "$url/checkout/$purchaseId"))
            }
            "/api/stripe/claim-unlock" -> {
                val code = purchases[query["purchase_id"].orEmpty()]
                json(exchange, 200, when {
                    code == null -> JSONObject().put("success", false).put("status", "not_found").put("message", "Purchase not found")
                    code.isEmpty() -> JSONObject().put("success", true).put("status", "pending")
                    else -> JSONObject().put("success", true).put("status", "paid").put("releaseCode", code)
                })
            }
            "/api/unlock/verify" -> json(exchange, 200, JSONObject().put("success", false).put("message", "Invalid unlock code"))
            else -> if (path.startsWith("/checkout/")) {
                val page = "<html><body><h1>支付页面（替身）</h1><p>这里不会收款。</p></body></html>".toByteArray()
                exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
                exchange.sendResponseHeaders(200, page.size.toLong())
                exchange.responseBody.write(page)
            } else {
                json(exchange, 404, JSONObject().put("message", "not found"))
            }
        }
    }

    private fun json(exchange: HttpExchange, status: Int, body: JSONObject) {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    override fun close() = server.stop(0)
}
