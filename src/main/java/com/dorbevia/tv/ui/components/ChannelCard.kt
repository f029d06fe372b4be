/*
 * Renders one channel as a focusable TV card, 160dp wide, with a square logo loaded asynchronously
 * above the channel name and an optional country line. When focused, the card grows by 10% and its
 * container switches to CardColor at 0.8 alpha. A click is passed straight to the caller's
 * onClick.
 */
package com.dorbevia.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.dorbevia.tv.data.Channel
import com.dorbevia.tv.ui.theme.CardColor
import com.dorbevia.tv.ui.theme.SubText

@Composable
fun ChannelCard(
    channel: Channel,
    onClick: () -> Unit
) {
    // Both states use the same base color, so focus is shown by the change in alpha and by the
    // scale, not by a new hue.
    val colors = CardDefaults.colors(
        containerColor = CardColor,
        focusedContainerColor = CardColor.copy(alpha = 0.8f)
    )

    // The fixed width bounds the logo below, and aspectRatio(1f) sizes it from that width, so the
    // image comes out 160dp by 160dp.
    Card(
        onClick = onClick,
        scale = CardDefaults.scale(focusedScale = 1.1f),
        colors = colors,
        modifier = Modifier
            .width(160.dp)
    ) {
        // Logo
        AsyncImage(
            model = channel.logo,
            contentDescription = "${channel.name} logo",
            contentScale = ContentScale.Fit,
            modifier = Modifier
                .aspectRatio(1f)
                .background(CardColor.copy(alpha = 0.5f))
        )

        // Info
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The name is limited to one line and cut off with an ellipsis, so a long name cannot
            // wrap and make the card taller.
            Text(
                text = channel.name,
                color = Color.White,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // When country is null, this row is skipped and the card is shorter by one label line.
            channel.country?.let {
                Text(
                    text = it,
                    color = SubText,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}
