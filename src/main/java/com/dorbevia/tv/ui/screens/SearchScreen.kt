/*
 * Filters the playable channels by name as the user types and shows the matches in one carousel.
 */
package com.dorbevia.tv.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.dorbevia.tv.ui.components.ChannelCarousel
import com.dorbevia.tv.ui.viewmodel.MainViewModel

@Composable
fun SearchScreen(viewModel: MainViewModel, onPlayChannel: (String) -> Unit) {
    val channels by viewModel.playableChannels.collectAsState()
    // The query is held by remember in the composition, not in the view model, so it starts empty
    // each time the screen is entered.
    var query by remember { mutableStateOf("") }

    Column(modifier = Modifier.padding(top = 24.dp)) {
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            label = { Text("Search channels") },
            singleLine = true,
            modifier = Modifier.padding(start = 16.dp, bottom = 24.dp)
        )
        // This is a case-insensitive substring match: "BEATS" finds "Beats TV". An empty query is
        // contained in every name, so every playable channel shows.
        ChannelCarousel("Results", channels.filter { it.name.contains(query, ignoreCase = true) }, onPlayChannel)
    }
}
