// Stand-in for the textbook content server and the asset file host, which can't be had here.
// It serves, on 127.0.0.1, the requests CourseRepository makes, from a folder:
//   GET /api/course-navigation        -> <folder>/navigation.json
//   GET /api/course-detail/<pageId>   -> <folder>/detail/<pageId>.json
//   GET /files/<path>                 -> <folder>/files/<path> (point-reading JSON, images, audio)
// The /api/ requests must carry "Authorization: Bearer <token>", else 401.
package org.melvovik.airpointreading.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class ContentStandIn(private val folder: File, private val token: String, port: Int = 0) : Closeable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** Every request the stand-in answered, as "METHOD path". */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    /** The base for ASSET_FILES_URL. */
    val filesUrl: String get() = "$url/files"

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    private fun answer(exchange: HttpExchange) {
        val path = URLDecoder.decode(exchange.requestURI.rawPath, "UTF-8")
        requests.add("${exchange.requestMethod} $path")
        val file = when {
            path.startsWith("/api/") && exchange.requestHeaders.getFirst("Authorization") != "Bearer $token" ->
                return send(exchange, 401, """{"message":"missing or wrong token"}""".toByteArray())
            path == "/api/course-navigation" -> File(folder, "navigation.json")
            path.startsWith("/api/course-detail/") -> File(folder, "detail/${path.removePrefix("/api/course-detail/")}.json")
            path.startsWith("/files/") -> File(folder, "files/${path.removePrefix("/files/")}")
            else -> null
        }
        val inside = file?.canonicalFile?.startsWith(folder.canonicalFile) == true
        if (file == null || !inside || !file.isFile) send(exchange, 404, """{"message":"not found"}""".toByteArray())
        else send(exchange, 200, file.readBytes())
    }

    private fun send(exchange: HttpExchange, status: Int, body: ByteArray) {
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    override fun close() = server.stop(0)
}
