/*
 * Shows one category as a single carousel of the playable channels that list its id among their
 * categories.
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

@Composable
fun CategoryScreen(categoryId: String?, viewModel: MainViewModel, onPlayChannel: (String) -> Unit) {
    val categories by viewModel.categories.collectAsState()
    val channels by viewModel.playableChannels.collectAsState()
    // A null id, or one not yet in the loaded categories, returns before composing anything, so
    // the screen stays blank until the list holds the id.
    val category = categories.find { it.id == categoryId } ?: return

    TvLazyColumn(modifier = Modifier.padding(top = 24.dp)) {
        item {
            ChannelCarousel(category.name, channels.filter { category.id in it.categories }, onPlayChannel)
        }
    }
}
