/*
 * Drives the real MainActivity under Robolectric against the catalogue that CatalogueRule serves.
 * The tests cover the splash, drawer, home rows, category and search screens, playback through the
 * media proxy, the quality menu, stream failures, watch history and both sign-in paths. Each test
 * works through the composed UI with clicks and key presses, then reads the player and Firebase
 * state directly to confirm the effect. The helpers move Robolectric's paused main looper while
 * polling, because delayed work posted there runs only when that looper's clock is advanced.
 */
package com.dorbevia.tv

import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.dorbevia.tv.data.FirestoreUser
import com.dorbevia.tv.ui.components.PlayerSettingsMenu
import com.dorbevia.tv.ui.screens.UpdateScreen
import com.dorbevia.tv.ui.theme.CardColor
import com.dorbevia.tv.ui.theme.DorbeViaTVTheme
import com.dorbevia.tv.ui.theme.RedNaija
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList

/**
 * ExperimentalTestApi is opted into for performKeyInput and pressKey, which the back and focus
 * checks rely on.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
// Tall enough for every row of the test catalogue's home screen.
@Config(qualifiers = "w960dp-h1080dp-mdpi")
class AppTest {
    private companion object {
        /**
         * The splash screen's tagline. loaded() waits for it to leave the tree, and the first test
         * checks that it is still there one second in.
         */
        const val SPLASH = "Your #1 Live TV Experience"
    }

    /**
     * Order 0 makes this the outer rule. The catalogue is therefore written and the server
     * properties set before the order-1 rule launches MainActivity and its view model starts
     * loading.
     */
    @get:Rule(order = 0)
    val catalogue = CatalogueRule(::writeTestCatalogue)

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    /**
     * Sign-in state lives in the FirebaseAuth instance, not in the activity, so signOut after each
     * test keeps one test's user out of the next.
     */
    private val auth = FirebaseAuth.getInstance()

    @After
    fun signOut() = auth.signOut()

    /**
     * Waits in two stages. First it waits until the shared view model stops loading. Then,
     * advancing the main looper 100ms per poll, it waits until the splash text is gone. Each stage
     * gives up after 10 seconds, and waitForIdle lets the home screen settle before the test
     * queries it.
     */
    private fun loaded() {
        app.waitUntil(10_000) { !app.activity.viewModel.isLoading.value }
        app.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            app.onAllNodesWithText(SPLASH).fetchSemanticsNodes().isEmpty()
        }
        app.waitForIdle()
    }

    /**
     * Polls the same way as loaded(), then returns the last node with the text, because a text can
     * show more than once, as a category name does in the drawer and as a row title. With
     * substring set, part of a node's text is enough.
     */
    private fun waitFor(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        app.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            app.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
        }
        return app.onAllNodesWithText(text, substring).onLast()
    }

    /**
     * Sends Back as a key event on the root, the way a remote's Back button arrives, unlike the
     * dispatcher call used in the sign-out test.
     */
    private fun pressBack() = app.onRoot().performKeyInput { pressKey(Key.Back) }

    /**
     * Searches the window's view tree depth first for the first PlayerView and returns its player.
     * Null means no PlayerView is attached, which the tests treat as the player screen being
     * closed.
     */
    private fun player(): Player? {
        fun find(view: View): PlayerView? = view as? PlayerView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        return find(app.activity.window.decorView)?.player
    }

    /** Robolectric lists no decoders; a TV decodes H.264, which the streams' tracks are. */
    private fun addVideoDecoder() = ShadowMediaCodecList.addCodec(
        MediaCodecInfoBuilder.newBuilder().setName("tv.avc.decoder").setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible))
                .setProfileLevels(arrayOf(CodecProfileLevel().apply { profile = CodecProfileLevel.AVCProfileBaseline; level = CodecProfileLevel.AVCLevel41 }))
                .build()
        ).build()
    )

    /** Opens a channel from its card and waits until the player's controls show. */
    private fun play(channel: String) {
        // The home screen must be loaded first, so the card exists before it is clicked.
        loaded()
        // The last match is clicked, because the name can appear in more than one row.
        app.onAllNodesWithText(channel).onLast().performClick()
        // The controls start out reading Play, so that label shows the player screen and its
        // overlay are up.
        waitFor("Play")
    }

    @Test
    fun startShowsTheSplashThenTheDrawerAndTheHomeCarousels() {
        // With the clock held, exactly one second of frame time passes, so the splash is checked
        // while it must still be showing. autoAdvance is restored before loaded() waits it out.
        app.mainClock.autoAdvance = false
        app.mainClock.advanceTimeBy(1_000)
        app.onNodeWithText(SPLASH).assertExists()
        app.mainClock.autoAdvance = true
        loaded()
        // With the window out of touch mode, focus starts on the drawer's Sign In entry.
        app.onNodeWithContentDescription("Sign In").assertIsFocused()
        listOf("Home", "Search", "Settings").forEach { app.onNodeWithText(it).assertExists() }
        listOf("Continue Watching", "Recommended", "Lagos One", "Abuja 24", "Beats TV", "Goal TV").forEach { waitFor(it) }
        // Each populated category shows in the drawer, with its initial, and as a row on home.
        listOf("N", "M").forEach { app.onNodeWithText(it).assertExists() }
        // Each name has two nodes: the drawer entry and the home row title.
        listOf("News", "Music").forEach { app.onAllNodesWithText(it).assertCountEquals(2) }
        // Sports is absent everywhere, because Goal TV, its only channel, has no stream. Goal TV
        // itself still appears under Recommended.
        app.onNodeWithText("Sports").assertDoesNotExist()
    }

    @Test
    fun aDrawerCategoryShowsItsChannelsAndHomeReturns() {
        loaded()
        // M is Music's initial in the drawer. The category screen must list Beats TV under the
        // Music title and no News channel.
        app.onNodeWithText("M").performClick()
        waitFor("Beats TV")
        waitFor("Music")
        app.onNodeWithText("Lagos One").assertDoesNotExist()
        app.onNodeWithContentDescription("Home").performClick()
        waitFor("Lagos One")
    }

    @Test
    fun searchShowsTheChannelsWhoseNameHoldsTheText() {
        loaded()
        app.onNodeWithContentDescription("Search").performClick()
        // Upper-case input checks that matching ignores case.
        waitFor("Search channels").performTextInput("BEATS")
        waitFor("Beats TV")
        // Every channel whose name lacks the text is gone from the results.
        listOf("Lagos One", "Abuja 24", "Goal TV").forEach { app.onNodeWithText(it).assertDoesNotExist() }
    }

    @Test
    fun aCardPlaysItsChannelThroughTheProxyAndBackClosesOneLayerAtATime() {
        addVideoDecoder()
        play("Lagos One")
        val url = catalogue.server.url
        // The player gets the proxy's stream endpoint, not the channel's own URL. The url,
        // referrer and userAgent travel as form-encoded query parameters. The API and the proxy
        // both point at the same server, so both parts of the expected URL start with its address.
        val expected = "${url}stream?url=${encode("${url}live.m3u8")}&referrer=${encode("https://lagos.example/")}&userAgent=${encode("Lagos/1.0")}"
        assertEquals(expected, player()!!.currentMediaItem!!.localConfiguration!!.uri.toString())
        // One node is the card behind the player and the other is the title in the player overlay.
        app.onAllNodesWithText("Lagos One").assertCountEquals(2)
        app.onNodeWithText("Mute").assertExists()
        // The first Back hides only the overlay. The second closes the player screen without
        // finishing the activity.
        pressBack()
        app.onNodeWithText("Play").assertDoesNotExist()
        pressBack()
        app.waitForIdle()
        assertNull(player())
        assertFalse(app.activity.isFinishing)
    }

    /**
     * NATIVE graphics mode makes View.draw produce real pixels, which pixelLeftOf reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theQualityMenuListsTheVideoTracksWrapsAroundAndPlaysThePickedHeight() {
        addVideoDecoder()
        fun openMenu() {
            app.onAllNodesWithContentDescription("Settings").onLast().performClick()
            waitFor("Video Quality")
            app.onNodeWithText("Auto").assertIsFocused()
        }
        // Draws the whole window into a bitmap and samples the pixel 4px left of the text's bounds
        // at its vertical centre. That point lies on the item's background rather than on the
        // glyphs.
        fun pixelLeftOf(text: String): Int {
            val screen = app.activity.window.decorView
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            app.runOnUiThread { screen.draw(Canvas(bitmap)) }
            val bounds = app.onNodeWithText(text, useUnmergedTree = true).fetchSemanticsNode().boundsInRoot
            return bitmap.getPixel(bounds.left.toInt() - 4, bounds.center.y.toInt())
        }
        // An item counts as highlighted only when that pixel is exactly RedNaija.
        fun highlighted(text: String) = pixelLeftOf(text) == RedNaija.toArgb()
        // Collects the heights of every selected track in the player's video groups, for example
        // [360, 720] while both variants stay selectable.
        fun selectedHeights() = player()!!.currentTracks.groups.filter { it.type == C.TRACK_TYPE_VIDEO }
            .flatMap { group -> (0 until group.length).filter(group::isTrackSelected).map { group.getTrackFormat(it).height } }
        loaded()
        // Before any menu opens, a card's sample must be CardColor, which confirms that the
        // sampling point lands on item backgrounds.
        assertEquals(CardColor.toArgb(), pixelLeftOf("Lagos One"))
        play("Lagos One")
        openMenu()
        app.onNodeWithText("360p").assertExists()
        // While Auto is in force, 720p is not highlighted.
        assertFalse(highlighted("720p"))
        // Up from Auto, the first item, wraps to 720p, the last item. Down from there wraps back
        // to Auto.
        app.onNodeWithText("Auto").performKeyInput { pressKey(Key.DirectionUp) }
        app.onNodeWithText("720p").assertIsFocused().performKeyInput { pressKey(Key.DirectionDown) }
        app.onNodeWithText("Auto").assertIsFocused()
        // Choosing 720p leaves only the 720-line track selected and closes the menu.
        app.onNodeWithText("720p").performClick()
        app.waitUntil(10_000) { selectedHeights() == listOf(720) }
        app.onNodeWithText("Video Quality").assertDoesNotExist()
        openMenu()
        assertTrue(highlighted("720p"))
        // Choosing Auto frees the selection again, so the tracks of both variants are selected.
        app.onNodeWithText("Auto").performClick()
        app.waitUntil(10_000) { selectedHeights() == listOf(360, 720) }
        openMenu()
        // Back closes only the menu, and the controls underneath stay.
        pressBack()
        app.onNodeWithText("Video Quality").assertDoesNotExist()
        app.onNodeWithText("Play").assertExists()
    }

    @Test
    fun aChannelWithoutAStreamOrWhoseStreamFailsShowsStreamUnavailable() {
        loaded()
        // Goal TV has no stream entry, so the player opens without a media item and shows the
        // message.
        waitFor("Goal TV").performClick()
        waitFor("Stream Unavailable")
        assertNull(player()!!.currentMediaItem)
        // Two presses are needed: one hides the overlay and one closes the player.
        pressBack()
        pressBack()
        app.onNodeWithText("Stream Unavailable").assertDoesNotExist()
        // Beats TV has a stream whose playlist the server lacks. Loading fails, the same message
        // shows, and this time no controls appear.
        app.onAllNodesWithText("Beats TV").onLast().performClick()
        waitFor("Stream Unavailable")
        app.onNodeWithText("Play").assertDoesNotExist()
    }

    @Test
    fun theQualityMenuTakesLevelsThatArriveWhileItIsOpen() {
        // The level list is Compose state, so changing it recomposes the menu that is already on
        // screen.
        var levels by mutableStateOf(listOf(0 to "360p"))
        // The menu alone replaces the activity's content, with no-op callbacks, so only its
        // handling of the levels list is under test.
        app.runOnUiThread { app.activity.setContent { DorbeViaTVTheme { PlayerSettingsMenu(levels, -1, {}, {}) } } }
        app.onNodeWithText("360p").assertExists()
        levels = levels + (1 to "720p")
        app.onNodeWithText("720p").assertExists()
    }

    @Test
    fun playingSignedInPutsTheChannelFirstInTheHistoryAndContinueWatching() {
        // The test user's document starts with one channel in its history.
        val user = FirebaseFirestore.getInstance().collection("users").document("ada")
        user.set(mapOf("uuid" to "ada", "history" to listOf("abuja")))
        // Signing in with a custom token carrying the same uid ties playback to that document.
        auth.signInWithCustomToken(customToken("ada", "ada@example.com"))
        play("Lagos One")
        // The played channel is put ahead of the existing entry.
        assertEquals(listOf("lagos", "abuja"), user.get().result.toObject(FirestoreUser::class.java)!!.history)
        pressBack()
        pressBack()
        // Back on home, both channels appear twice: once in Continue Watching and once in the News
        // row.
        listOf("Lagos One", "Abuja 24").forEach { app.onAllNodesWithText(it).assertCountEquals(2) }
    }

    @Test
    fun signingInByCodeTakesTheTokenWrittenIntoTheSession() {
        loaded()
        app.onNodeWithContentDescription("Sign In").performClick()
        // The caption node's text is read so the session id can be cut from the URL it contains.
        val text = waitFor("Scan the code", substring = true).fetchSemanticsNode().config[SemanticsProperties.Text]
        // The id is the sixth piece when the caption is split on '/', which is the text after the
        // fifth slash.
        val session = FirebaseFirestore.getInstance().collection("sessions").document(text.first().text.split('/')[5])
        app.onNodeWithContentDescription("Login QR code").assertExists()
        // The session document already exists and waits for a token before anything else is
        // written to it.
        assertEquals("waiting", session.get().result.getString("status"))
        // A malformed token makes sign-in fail and the screen show the auth error. A valid token
        // then signs the user in and the screen pops back home.
        session.update("idToken", "not-a-token")
        waitFor("The custom token format is incorrect.")
        session.update("idToken", customToken("bo", "bo@example.com"))
        waitFor("Continue Watching")
        assertEquals("bo", auth.currentUser!!.uid)
        // The drawer now shows the signed-in user's initial.
        app.onNodeWithText("B").assertExists()
        // Settings shows the signed-in user's email.
        app.onNodeWithContentDescription("Settings").performClick()
        waitFor("bo@example.com")
    }

    @Test
    fun settingsSignInAndSignOutWhichReturnsHomeWithTheBackStackCleared() {
        loaded()
        app.onNodeWithContentDescription("Settings").performClick()
        // While signed out, settings shows the guest account and the legal links.
        listOf("Guest User", "Privacy Notice", "Terms of Use").forEach { waitFor(it) }
        app.onNodeWithText("Sign In with Email or Code").performClick()
        waitFor("Scan the code", substring = true)
        // Signing in directly through FirebaseAuth is enough for the drawer to show the user's
        // initial, which opens the account in settings.
        auth.signInWithCustomToken(customToken("cy", "cy@example.com"))
        waitFor("C").performClick()
        waitFor("cy@example.com")
        // Sign Out returns to home with the back stack cleared.
        app.onNodeWithText("Sign Out").performClick()
        waitFor("Continue Watching")
        assertNull(auth.currentUser)
        app.onNodeWithContentDescription("Sign In").assertExists()
        // With home as the only destination, Back through the activity's dispatcher finishes the
        // activity.
        app.runOnUiThread { app.activity.onBackPressedDispatcher.onBackPressed() }
        assertTrue(app.activity.isFinishing)
    }

    @Test
    fun theUpdateScreenSaysAnUpdateIsRequired() {
        // UpdateScreen replaces the activity's content directly, themed as in the app.
        app.runOnUiThread { app.activity.setContent { DorbeViaTVTheme { UpdateScreen() } } }
        app.onNodeWithText("Update Required").assertExists()
    }
}
