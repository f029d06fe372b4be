/*
 * Builds the environment the app tests and view-model tests run against. It serves a temp folder
 * over HTTP and fills it with a fixed catalogue, HLS playlists and a transport-stream segment, and
 * it writes recommendations to the Realtime Database. The rule creates the folder and server,
 * calls the fill function with the server's URL so the files can link back to it, then sets the
 * system properties. encode and customToken help tests build the expected proxy URLs and sign-in
 * tokens.
 */
package com.dorbevia.tv

import androidx.test.platform.app.InstrumentationRegistry
import com.dorbevia.tv.stubs.StubServer
import com.google.firebase.database.FirebaseDatabase
import java.io.File
import java.net.URLEncoder
import java.nio.file.Files
import java.util.Base64
import org.junit.rules.ExternalResource

/**
 * Serves a new folder through the stand-in server of stubs/, has [fill] write the catalogue into it
 * (it gets the server's URL), and points the app's catalogue API and media proxy at the server,
 * before the activity starts; the window starts out of touch mode, as on a TV.
 */
class CatalogueRule(private val fill: (folder: File, url: String) -> Unit) : ExternalResource() {
    /**
     * Set in before(). Tests read its URL, and one test stops it early so that every catalogue
     * request fails.
     */
    lateinit var server: StubServer
    /**
     * The served folder. A test may rewrite files here after before() runs and before a view model
     * loads the catalogue.
     */
    lateinit var folder: File

    override fun before() {
        // Leaving touch mode before the activity exists means the activity starts with key focus
        // showing.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        folder = Files.createTempDirectory("catalogue").toFile()
        server = StubServer(folder)
        // fill runs only once the server is up, because the files embed the server's URL.
        fill(folder, server.url)
        System.setProperty("dorbevia.api", server.url)
        System.setProperty("dorbevia.proxy", server.url)
    }

    override fun after() = server.stop()
}

/**
 * News holds Lagos One and Abuja 24 (with a logo), Music holds Beats TV, and Sports only Goal TV,
 * which has no stream. Lagos One and Abuja 24 play an HLS stream beside the catalogue with a 360p
 * and a 720p variant whose one segment holds no frames, so the player ends once it has loaded it;
 * Beats TV's playlist is missing. The database recommends Goal TV, and two entries that lack an id or a name.
 */
fun writeTestCatalogue(folder: File, url: String) {
    val files = mapOf(
        "categories.json" to """[{"id":"news","name":"News"},{"id":"music","name":"Music"},{"id":"sports","name":"Sports"}]""",
        "channels.json" to """[{"id":"lagos","name":"Lagos One","country":"NG","categories":["news"]},
            {"id":"abuja","name":"Abuja 24","country":"NG","categories":["news"]},
            {"id":"beats","name":"Beats TV","country":"GH","categories":["music"]},
            {"id":"goal","name":"Goal TV","country":"NG","categories":["sports"]}]""",
        "streams.json" to """[{"channel":"lagos","url":"${url}live.m3u8","referrer":"https://lagos.example/","user_agent":"Lagos/1.0"},
            {"channel":"abuja","url":"${url}live.m3u8","referrer":null,"user_agent":null},
            {"channel":"beats","url":"${url}missing.m3u8","referrer":null,"user_agent":null}]""",
        "logos.json" to """[{"channel":"abuja","url":"${url}abuja.png"}]""",
        "live.m3u8" to listOf("640x360" to 800_000, "1280x720" to 1_500_000).joinToString("", "#EXTM3U\n") { (size, bitrate) ->
            "#EXT-X-STREAM-INF:BANDWIDTH=$bitrate,RESOLUTION=$size,CODECS=\"avc1.42e01e\"\n$size.m3u8\n"
        },
        "640x360.m3u8" to "#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXTINF:1.0,\nsegment.ts\n#EXT-X-ENDLIST\n",
        "1280x720.m3u8" to "#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXTINF:1.0,\nsegment.ts\n#EXT-X-ENDLIST\n"
    )
    // Text files are written as they are. The segment follows separately as raw bytes.
    files.forEach { (name, text) -> File(folder, name).writeText(text) }
    // A transport stream segment whose program holds one H.264 stream and no frames: its PAT, its
    // PMT and a PES of the stream's SPS and PPS, each packet padded to 188 bytes.
    File(folder, "segment.ts").writeBytes(listOf("474000100000b00d0001c100000001f0002ab104b2", "475000100002b0120001c10000e100f0001be100f00015bd4d56",
        "47410010000001e0000080800521000100010000000109f0000000016742c01fda014016e40000000168ce3c800000000109f0")
        .flatMap { packet -> packet.chunked(2).map { it.toInt(16).toByte() }.let { it + List(188 - it.size) { (-1).toByte() } } }.toByteArray())
    // The Realtime Database instance is chosen by its URL. Its recommended list mixes one complete
    // entry with two incomplete ones that the view model must drop.
    FirebaseDatabase.getInstance("https://tv-app-db.example/").getReference("recommended").setValue(
        listOf(mapOf("id" to "goal", "name" to "Goal TV", "categories" to listOf("sports")), mapOf("id" to "ghost"), mapOf("name" to "Nameless"))
    )
}

/**
 * Form-encodes text as UTF-8, so ':' and '/' become %3A and %2F, matching the query parameters the
 * proxy URL is expected to carry.
 */
fun encode(text: String): String = URLEncoder.encode(text, "UTF-8")

/** A custom token as the sign-in website hands it over: a JWT whose payload names the user. */
fun customToken(uid: String, email: String) = listOf("""{"alg":"RS256"}""", """{"uid":"$uid","email":"$email"}""", "signature")
    .joinToString(".") { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray()) }
