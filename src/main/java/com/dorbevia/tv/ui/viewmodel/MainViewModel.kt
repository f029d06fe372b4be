package com.dorbevia.tv.ui.viewmodel

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorbevia.tv.data.Category
import com.dorbevia.tv.data.Channel
import com.dorbevia.tv.data.FirestoreUser
import com.dorbevia.tv.data.Stream
import com.dorbevia.tv.network.ApiService

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val auth: FirebaseAuth = FirebaseAuth.getInstance()
    private val _user = MutableStateFlow(auth.currentUser)
    private val firestore = FirebaseFirestore.getInstance()
    private val database = FirebaseDatabase.getInstance("https://tv-app-db.example/")
    val user: StateFlow<FirebaseUser?> = _user.asStateFlow()

    private val authStateListener = FirebaseAuth.AuthStateListener { firebaseAuth ->
        // This block runs every time the user signs in or out.
        _user.value = firebaseAuth.currentUser
        fetchUserHistory(firebaseAuth.currentUser?.uid)
    }

    override fun onCleared() {
        super.onCleared()
        // Removing the listener stops auth callbacks from reaching a cleared ViewModel.
        auth.removeAuthStateListener(authStateListener)
    }

    // Call this function from your UI to sign the user out
    fun signOut() {
        auth.signOut()
    }


    // Private flows to hold the master lists of data
    private val _playableChannels = MutableStateFlow<List<Channel>>(emptyList())
    val playableChannels = _playableChannels.asStateFlow()
    private val _streams = MutableStateFlow<List<Stream>>(emptyList())
    val streams = _streams.asStateFlow()

    // Public state flows exposed to the UI
    private val _continueWatching = MutableStateFlow<List<Channel>>(emptyList())
    val continueWatching = _continueWatching.asStateFlow()

    private val _categories = MutableStateFlow<List<Category>>(emptyList())
    val categories = _categories.asStateFlow()

    private val _populatedCategories = MutableStateFlow<List<Category>>(emptyList())
    val populatedCategories = _populatedCategories.asStateFlow()

    private val _recommendedChannels = MutableStateFlow<List<Channel>>(emptyList())
    val recommendedChannels = _recommendedChannels.asStateFlow()

    private val _isLoading = MutableStateFlow(true)
    val isLoading = _isLoading.asStateFlow()

    // The system property dorbevia.api points the catalogue at another server.
    private val apiService: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("dorbevia.api", "https://iptv-org.github.io/api/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    init {
        // Firebase calls the listener once on registration with the current state, as well as on
        // each sign-in or sign-out.
        auth.addAuthStateListener(authStateListener)
        fetchAllData()
    }

    private fun fetchAllData() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // Fetch main data from the API
                val channelsResponse = apiService.getChannels()
                val streamsResponse = apiService.getStreams()
                val categoriesResponse = apiService.getCategories()
                val logosResponse = apiService.getLogos()

                // Process channels and logos
                val logoMap = logosResponse.associateBy { it.channel }
                val channelsWithLogos = channelsResponse.map { channel ->
                    if (logoMap.containsKey(channel.id)) channel.copy(logo = logoMap[channel.id]?.url)
                    else channel
                }

                // This read completes on its own callback, after the coroutine has moved on, so
                // isLoading does not wait for recommendations.
                database.getReference("recommended")
                    .get()
                    .addOnSuccessListener { snapshot ->
                        try {
                            val recommended = mutableListOf<Channel>()
                            for (recommendedNode in snapshot.children) {

                                // Extract fields manually
                                val id = recommendedNode.child("id").getValue(String::class.java) ?: continue
                                val name = recommendedNode.child("name").getValue(String::class.java) ?: continue
                                val logo = recommendedNode.child("logo").getValue(String::class.java)
                                val country = recommendedNode.child("country").getValue(String::class.java)

                                // Extract categories (List<String>)
                                val categories = mutableListOf<String>()
                                for (categoryNode in recommendedNode.child("categories").children) {
                                    categoryNode.getValue(String::class.java)?.let { categories.add(it) }
                                }

                                val channel = Channel(
                                    id = id,
                                    name = name,
                                    logo = logo,
                                    categories = categories,
                                    country = country
                                )

                                recommended.add(channel)
                            }
                            // The whole list is replaced. On a parsing error the previous value
                            // stays.
                            _recommendedChannels.value = recommended
                        } catch (e: Exception) {
                            Log.e("channels", "Parsing error: ${e.localizedMessage}", e)
                        }
                    }
                    .addOnFailureListener { e ->
                        Log.e("channels","Failed to fetch data: ${e.message}")
                    }

                // Filter for channels that have streams (your main playable list)
                val streamChannelIds = streamsResponse.map { it.channel }.toSet()
                val playable = channelsWithLogos.filter { it.id in streamChannelIds }
                _playableChannels.value = playable
                _streams.value = streamsResponse
                _categories.value = categoriesResponse

                // Populate the navbar categories ONLY from the streamable channels
                _populatedCategories.value = categoriesResponse.filter { category ->
                    playable.any { channel -> category.id in channel.categories }
                }

                // After fetching all data, fetch the user's specific watch history
                fetchUserHistory(auth.currentUser?.uid)

            } catch (e: Exception) {
                println("Error fetching data: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }

    // This function fetches the user's history from Firestore
    private fun fetchUserHistory(userId: String?) {
        if (userId == null) {
            _continueWatching.value = emptyList() // Clear history if user is logged out
            return
        }
        firestore.collection("users").document(userId).get()
            .addOnSuccessListener { documentSnapshot ->
                val userData = documentSnapshot.toObject(FirestoreUser::class.java)
                val idsFromHistory = userData?.history ?: emptyList()

                // Find the full Channel objects of the user's history IDs in the master playable list, newest first
                _continueWatching.value = idsFromHistory.mapNotNull { id -> _playableChannels.value.find { it.id == id } }
            }
    }

    // This function updates the history in Firestore
    fun updateHistory(channelId: String) {
        // Does nothing when no user is signed in.
        val uid = _user.value?.uid ?: return // Get the current signed-in user ID
        // History is rebuilt from the visible list, so stored IDs that are not playable are
        // dropped on the next write. Example: [a, b, c] and channelId b gives [b, a, c]. A new ID
        // goes to the front, and the oldest entries past 15 are cut.
        val currentHistoryIds = _continueWatching.value.map { it.id }.toMutableList()
        currentHistoryIds.remove(channelId)
        currentHistoryIds.add(0, channelId)
        val newHistoryIds = currentHistoryIds.take(15) // Limit the history size

        // update() only changes an existing document. Local state changes only after the write
        // succeeds, so a failed write leaves the list as it was.
        firestore.collection("users").document(uid)
            .update("history", newHistoryIds) // Update the specific field in Firestore
            .addOnSuccessListener {
                // As in fetchUserHistory, the order is the history's, newest first.
                val updatedHistory = newHistoryIds.mapNotNull { id -> _playableChannels.value.find { it.id == id } }
                _continueWatching.value = updatedHistory
                Log.d("history","Playable channel IDs: $updatedHistory")
                // The UI will automatically update because the local state has changed
            }
    }

    /**
     * Returns an empty list if the asset is missing or its JSON cannot be parsed.
     */
    private fun readRecommendedChannelsFromAssets(): List<Channel> {
        return try {
            val jsonString = getApplication<Application>()
                .assets
                .open("recommend.json")
                .bufferedReader()
                .use { it.readText() }

            val listType = object : TypeToken<List<Channel>>() {}.type
            Gson().fromJson(jsonString, listType)
        } catch (e: Exception) {
            println("Error reading recommended channels: ${e.message}")
            emptyList()
        }
    }
}
