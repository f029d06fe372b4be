/*
 * Builds the home screen from four MainViewModel flows and recomposes whenever any of them emits.
 */
package com.dorbevia.tv.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.foundation.lazy.list.TvLazyColumn
import com.dorbevia.tv.ui.components.ChannelCarousel
import com.dorbevia.tv.ui.viewmodel.MainViewModel

/**
 * Continue Watching and Recommended first, then one row per populated category with its playable
 * channels.
 */
@Composable
fun HomeScreen(viewModel: MainViewModel, onPlayChannel: (String) -> Unit) {
    val continueWatching by viewModel.continueWatching.collectAsState()
    val recommended by viewModel.recommendedChannels.collectAsState()
    val categories by viewModel.populatedCategories.collectAsState()
    val channels by viewModel.playableChannels.collectAsState()

    // The rows sit in one lazy column, so only rows near the viewport are composed.
    TvLazyColumn(modifier = Modifier.padding(top = 24.dp)) {
        item { ChannelCarousel("Continue Watching", continueWatching, onPlayChannel) }
        item { ChannelCarousel("Recommended", recommended, onPlayChannel) }
        // Rows come from populatedCategories, so a category with no playable channel gets no row.
        // Each row filters playableChannels by membership, so a channel in two categories appears
        // in both rows.
        items(categories.size) { index ->
            val category = categories[index]
            ChannelCarousel(category.name, channels.filter { category.id in it.categories }, onPlayChannel)
        }
    }
}
