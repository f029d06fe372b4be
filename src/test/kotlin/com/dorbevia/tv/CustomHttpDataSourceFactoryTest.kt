/*
 * Checks the headers that CustomHttpDataSourceFactory sends, against a local JDK HTTP server that
 * records each request's headers. The test makes two fetches through a factory given a user agent
 * and a referrer, then one through a factory given neither.
 */
package com.dorbevia.tv

import android.net.Uri
import androidx.media3.datasource.DataSpec
import com.dorbevia.tv.network.CustomHttpDataSourceFactory
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomHttpDataSourceFactoryTest {
    @Test
    fun everySourceSendsTheUserAgentAndRefererAndANullValueSendsNone() {
        val requests = mutableListOf<Headers>()
        // Port 0 lets the system pick a free port. The fetches run one after another, so the
        // requests are recorded in that order.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                requests += exchange.requestHeaders
                // A 200 response with length -1 sends no body, which is enough for open() to
                // succeed.
                exchange.sendResponseHeaders(200, -1)
                exchange.close()
            }
            start()
        }
        fun fetch(factory: CustomHttpDataSourceFactory) = factory.createDataSource().run {
            open(DataSpec(Uri.parse("http://127.0.0.1:${server.address.port}/live.m3u8")))
            close()
        }
        val factory = CustomHttpDataSourceFactory("Lagos/1.0", "https://lagos.example/")
        // Two fetches from one factory check that each new source carries the headers, not just
        // the first.
        fetch(factory)
        fetch(factory)
        fetch(CustomHttpDataSourceFactory(null, null))
        server.stop(0)

        requests.take(2).forEach {
            assertEquals("Lagos/1.0", it.getFirst("User-Agent"))
            assertEquals("https://lagos.example/", it.getFirst("Referer"))
        }
        // With null, some other user agent goes out and no Referer is sent.
        assertNotEquals("Lagos/1.0", requests[2].getFirst("User-Agent"))
        assertNull(requests[2].getFirst("Referer"))
    }
}
