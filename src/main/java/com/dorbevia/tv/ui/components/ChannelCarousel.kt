/*
 * Shows a titled, horizontally scrolling row of ChannelCards for a list of channels. TvLazyRow
 * composes cards as they scroll into view. On a click, only the chosen channel's id is passed to
 * onChannelClick.
 */
package com.dorbevia.tv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.foundation.lazy.list.TvLazyRow
import androidx.tv.material3.Text
import com.dorbevia.tv.data.Channel

@Composable
fun ChannelCarousel(
    title: String,
    channels: List<Channel>,
    onChannelClick: (String) -> Unit
) {
    // The 24dp bottom padding sets the gap below this carousel.
    Column(
        modifier = Modifier.padding(bottom = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The title's 16dp start inset matches the row's horizontal content padding, so the title
        // lines up with the first card.
        Text(
            text = title,
            modifier = Modifier.padding(start = 16.dp, bottom = 8.dp)
        )

        TvLazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Cards are addressed by list position. Each click looks up channels[index].id, and an
            // empty list leaves only the title above an empty row.
            items(channels.size) { index ->
                ChannelCard(
                    channel = channels[index],
                    onClick = { onChannelClick(channels[index].id) }
                )
            }
        }
    }
}
