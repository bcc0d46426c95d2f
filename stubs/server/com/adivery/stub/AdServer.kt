// A plain stand-in for the ad server: installation and ads calls answered from placements.json, files and tracking kept.
package com.adivery.stub

import com.adivery.sdk.Endpoints
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

/**
 * Serves on 127.0.0.1 at a free port: POST /installation and POST /ads from the data file (where
 * "{base}" stands for the server's address), GET /files/<name> from the files folder beside it,
 * and GET /track/<event> for tracking. Every call is kept in calls; the first reply sets a cookie.
 */
class AdServer(private val dataFile: String = "stubs/server/com/adivery/stub/placements.json") {
    class Call(val method: String, val path: String, val cookie: String?, val body: String)

    val calls = CopyOnWriteArrayList<Call>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val base = "http://127.0.0.1:${server.address.port}"
    private val data = JSONObject(File(dataFile).readText().replace("{base}", base))

    fun start(): AdServer {
        server.createContext("/") { handle(it) }
        server.start()
        Endpoints.installationUrl = "$base/installation"
        Endpoints.adsUrl = "$base/ads"
        return this
    }

    fun stop() = server.stop(0)

    fun paths(prefix: String) = calls.map { it.path }.filter { it.startsWith(prefix) }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val cookie = exchange.requestHeaders.getFirst("Cookie")
        calls.add(Call(exchange.requestMethod, path, cookie, body))
        if (cookie.isNullOrEmpty()) exchange.responseHeaders.add("Set-Cookie", "visitor=${calls.size}; Domain=127.0.0.1; Path=/")
        when {
            path == "/installation" -> reply(exchange, 200, data.getJSONObject("installation").toString().toByteArray())
            path == "/ads" -> {
                val placement = data.getJSONObject("placements").optJSONObject(JSONObject(body).getString("placement_id"))
                if (placement == null) {
                    reply(exchange, 400, JSONObject().put("errors", JSONArray().put("Placement not found")).toString().toByteArray())
                } else {
                    reply(exchange, 200, placement.toString().toByteArray())
                }
            }
            path.startsWith("/files/") -> {
                val file = File(File(dataFile).parentFile, "files/" + path.removePrefix("/files/"))
                if (file.isFile) reply(exchange, 200, file.readBytes()) else reply(exchange, 404, ByteArray(0))
            }
            path.startsWith("/track/") -> reply(exchange, 200, ByteArray(0))
            else -> reply(exchange, 404, ByteArray(0))
        }
    }

    private fun reply(exchange: HttpExchange, status: Int, bytes: ByteArray) {
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
        exchange.close()
    }
}
