/*
 * Tests MainViewModel directly against CatalogueRule's served catalogue, with no activity. It
 * checks which channels are kept, how logos and categories are joined, what an unreachable API
 * leaves behind, and how watch history grows for a signed-in user.
 */
package com.dorbevia.tv

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dorbevia.tv.data.FirestoreUser
import com.dorbevia.tv.ui.viewmodel.MainViewModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    @get:Rule
    val catalogue = CatalogueRule(::writeTestCatalogue)

    private val auth = FirebaseAuth.getInstance()

    @After
    fun signOut() = auth.signOut()

    /**
     * Runs the main-looper tasks that fall due within the next 50ms of the paused clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Polls until isLoading clears or 10 seconds pass. Each round sleeps 20ms for the loading work
     * and idles the main looper so results posted there are applied. A final idle flushes whatever
     * the last load posted.
     */
    private fun loadedViewModel() = MainViewModel(ApplicationProvider.getApplicationContext()).also {
        val deadline = System.currentTimeMillis() + 10_000
        while (it.isLoading.value && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
        idle()
    }

    @Test
    fun theCatalogueKeepsChannelsWithAStreamJoinsLogosListsPopulatedCategoriesAndRecommendations() {
        val viewModel = loadedViewModel()
        val channels = viewModel.playableChannels.value
        // Goal has no stream, so three playable channels remain, in file order.
        assertEquals(listOf("lagos", "abuja", "beats"), channels.map { it.id })
        assertEquals(listOf(null, "${catalogue.server.url}abuja.png", null), channels.map { it.logo })
        assertEquals(listOf("news", "music"), viewModel.populatedCategories.value.map { it.id })
        assertEquals(3, viewModel.categories.value.size)
        // Of the three recommended entries, only goal has both an id and a name.
        assertEquals(listOf("goal"), viewModel.recommendedChannels.value.map { it.id })
    }

    @Test
    fun theCatalogueApiDownLeavesEmptyLists() {
        // With the server stopped before the view model exists, every load fails and the lists
        // stay empty.
        catalogue.server.stop()
        val viewModel = loadedViewModel()
        assertTrue(viewModel.playableChannels.value.isEmpty())
        assertTrue(viewModel.streams.value.isEmpty())
        assertTrue(viewModel.populatedCategories.value.isEmpty())
    }

    @Test
    fun theHistoryPutsTheNewestFirstKeepsTheFifteenNewestAndIsOnlyForASignedInUser() {
        val ids = (1..16).map { "c$it" }
        // The files are replaced before the view model loads, with 16 channels that each have a
        // stream.
        File(catalogue.folder, "channels.json").writeText(ids.joinToString(",", "[", "]") { """{"id":"$it","name":"$it","categories":[]}""" })
        File(catalogue.folder, "streams.json").writeText(ids.joinToString(",", "[", "]") { """{"channel":"$it","url":"x"}""" })
        val user = FirebaseFirestore.getInstance().collection("users").document("dee")
        user.set(mapOf("history" to emptyList<String>()))
        fun history() = user.get().result.toObject(FirestoreUser::class.java)!!.history
        val viewModel = loadedViewModel()

        // While signed out, updateHistory writes nothing.
        viewModel.updateHistory("c1")
        idle()
        assertEquals(emptyList<String>(), history())

        auth.signInWithCustomToken(customToken("dee", "dee@example.com"))
        ids.forEach {
            viewModel.updateHistory(it)
            idle()
        }
        // Sixteen updates are stored newest first and capped at 15, giving c16 down to c2 with c1
        // dropped.
        assertEquals(ids.reversed().take(15), history())
        // Continue Watching follows the stored history's order.
        assertEquals(history(), viewModel.continueWatching.value.map { it.id })
    }
}
