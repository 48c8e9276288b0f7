/*
 * Stand-in for the speed-test server, which cannot be had here: a small HTTP server on the JDK's
 * com.sun.net.httpserver. GET /ping answers at once, GET /download?bytes=N sends N bytes,
 * POST /upload reads the body and answers how many bytes came.
 */
package speedtestserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.Executors

class SpeedTestServer(host: String, port: Int) {

    private val server: HttpServer = HttpServer.create(InetSocketAddress(host, port), 0)

    init {
        server.executor = Executors.newFixedThreadPool(2) { Thread(it).apply { isDaemon = true } }
        server.createContext("/ping") { it.reply(200, ByteArray(0)) }
        server.createContext("/download") { exchange ->
            val bytes = exchange.requestURI.query?.substringAfter("bytes=", "")?.toLongOrNull()
            if (bytes == null || bytes < 0) {
                exchange.reply(400, ByteArray(0))
                return@createContext
            }
            exchange.sendResponseHeaders(200, bytes)
            exchange.responseBody.use { out ->
                val chunk = ByteArray(CHUNK)
                var left = bytes
                while (left > 0) {
                    val n = minOf(left, CHUNK.toLong()).toInt()
                    out.write(chunk, 0, n)
                    left -= n
                }
            }
        }
        server.createContext("/upload") { exchange ->
            var total = 0L
            exchange.requestBody.use { input ->
                val buffer = ByteArray(CHUNK)
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    total += n
                }
            }
            exchange.reply(200, total.toString().toByteArray())
        }
    }

    val port: Int get() = server.address.port

    fun start(): SpeedTestServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun HttpExchange.reply(code: Int, body: ByteArray) {
        sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        responseBody.use { it.write(body) }
    }

    companion object {
        private const val CHUNK = 64 * 1024
    }
}
