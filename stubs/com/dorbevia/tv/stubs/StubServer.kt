// Stand-in for the catalogue API and the media proxy (servers not on this machine), on 127.0.0.1:
// serves the files of a folder (categories.json, channels.json, streams.json, logos.json, ...), and
// answers /stream?url=&referrer=&userAgent= by fetching url with that Referer and User-Agent and
// relaying the status, content type and body. The app reaches it through the system properties
// dorbevia.api (the catalogue's base URL) and dorbevia.proxy (the proxy's base URL).
package com.dorbevia.tv.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLDecoder
import java.util.concurrent.Executors

class StubServer(private val folder: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        executor = Executors.newCachedThreadPool()
        createContext("/") { exchange ->
            try {
                if (exchange.requestURI.path == "/stream") relay(exchange) else serveFile(exchange)
            } finally {
                exchange.close()
            }
        }
        start()
    }

    val url get() = "http://127.0.0.1:${server.address.port}/"

    fun stop() = server.stop(0)

    private fun serveFile(exchange: HttpExchange) {
        val file = File(folder, exchange.requestURI.path)
        if (!file.isFile) return exchange.sendResponseHeaders(404, -1)
        val type = when (file.extension) {
            "json" -> "application/json"
            "m3u8" -> "application/x-mpegURL"
            else -> "application/octet-stream"
        }
        send(exchange, 200, type, file.readBytes())
    }

    private fun relay(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').associate {
            it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val connection = URL(query["url"]).openConnection() as HttpURLConnection
        query["referrer"]?.takeIf { it.isNotEmpty() }?.let { connection.setRequestProperty("Referer", it) }
        query["userAgent"]?.takeIf { it.isNotEmpty() }?.let { connection.setRequestProperty("User-Agent", it) }
        val status = connection.responseCode
        val body = (if (status < 400) connection.inputStream else connection.errorStream)?.use { it.readBytes() }
        send(exchange, status, connection.contentType, body ?: ByteArray(0))
    }

    private fun send(exchange: HttpExchange, status: Int, type: String?, body: ByteArray) {
        type?.let { exchange.responseHeaders.add("Content-Type", it) }
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
