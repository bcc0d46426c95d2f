// Stand-in for the analytics server: answers the config, crash-report, attribution and parcel calls on 127.0.0.1 and keeps each request.
package ir.dorravo.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.TreeMap
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class AnalyticsServer : AutoCloseable {
    class Request(val method: String, val path: String, val headers: Map<String, String>, val body: String)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** Every request received, in order. */
    val requests = CopyOnWriteArrayList<Request>()

    /** The base address to point NetworkCourier at (system property dorravo.server.url). */
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    /** The config GET /config answers; by default its DSN names this server's crash-report endpoint. */
    @Volatile
    var config = """{"sentryDSN":"http://testkey@127.0.0.1:${server.address.port}/1","configUpdateInterval":3600000}"""

    /** Whether each request is printed as it comes (the example's output). */
    @Volatile
    var printRequests = false

    /** The HTTP status of the attribution answers. */
    @Volatile
    var attributionStatus = 200

    /** The deeplink that the next attribution answer carries, if any. */
    @Volatile
    var deeplink: String? = null

    /** The user id that parcels are answered with. */
    @Volatile
    var userId = "user-" + UUID.randomUUID()

    /** The HTTP status that parcels are answered with; any other than 200 refuses them. */
    @Volatile
    var parcelStatus = 200

    init {
        handle("/config") { 200 to config }
        // The install is attributed to the tracker that the request names, else it is organic.
        handle("/attribution") { request ->
            val tracker = Regex(""""trackerToken":"([^"]*)"""").find(request.body)?.groupValues?.get(1)
            attributionStatus to """{"attributionStatus":"${if (tracker != null) "ATTRIBUTED" else "ORGANIC"}",""" +
                    """"trackerToken":${tracker?.let { "\"$it\"" }},"deeplink":${deeplink?.let { "\"$it\"" }}}"""
        }
        // A parcel is answered with the response model, naming the user id that this server gives.
        handle("/parcels") {
            val status = parcelStatus
            status to if (status != 200) """{"status":"error"}""" else
                """{"status":"ok","description":"Parcel received","userId":"$userId",""" +
                        """"timestamp":${System.currentTimeMillis()}}"""
        }
        handle("/api/") { request ->
            if (request.method == "POST" && request.path.endsWith("/store/")) 200 to """{"id":"${UUID.randomUUID()}"}"""
            else 404 to "{}"
        }
        server.start()
    }

    /**
     * Answers requests under [path] with the status and JSON body that [answer] returns; further
     * endpoints are added the same way.
     */
    fun handle(path: String, answer: (Request) -> Pair<Int, String>) {
        server.createContext(path) { exchange: HttpExchange ->
            val request = Request(
                exchange.requestMethod,
                exchange.requestURI.path,
                exchange.requestHeaders.mapValuesTo(TreeMap(String.CASE_INSENSITIVE_ORDER)) { it.value.joinToString(",") },
                exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            )
            requests.add(request)
            if (printRequests) println("stand-in server got ${request.method} ${request.path} ${request.body}")
            val (status, body) = answer(request)
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    /** Waits up to [timeoutMillis] for a received request that [matches]. */
    fun await(timeoutMillis: Long = 10_000, matches: (Request) -> Boolean): Request? {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < deadline) {
            requests.firstOrNull(matches)?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    override fun close() = server.stop(0)
}
