/*
 * Draws the player's overlay: a dimmed full-screen layer with a back button and the channel title
 * in the top-left corner, and the play, mute and settings buttons centred along the bottom. All
 * state arrives as parameters and every action goes back through a callback, so the caller owns
 * playback and visibility.
 */
package com.dorbevia.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.IconButton
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

/**
 * Back and the channel name along the top, the playback buttons along the bottom; each button only
 * reports its click.
 */
@Composable
fun PlayerControls(
    modifier: Modifier = Modifier,
    isVisible: Boolean,
    channelName: String,
    isPlaying: Boolean,
    isMuted: Boolean,
    onPlayPause: () -> Unit,
    onMute: () -> Unit,
    onSettings: () -> Unit,
    onClose: () -> Unit
) {
    // When hidden, the overlay composes nothing at all, so none of its buttons can take focus or
    // clicks.
    if (!isVisible) return

    // Black at 40% alpha darkens the video behind without hiding it. The 32dp padding keeps both
    // rows off the screen edges.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.4f))
            .padding(32.dp)
    ) {
        Row(
            modifier = Modifier.align(Alignment.TopStart),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onClose, content = backIcon)
            Text(channelName, style = MaterialTheme.typography.headlineSmall)
        }

        Row(
            modifier = Modifier.align(Alignment.BottomCenter),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each label names the action a press would take: while playing the button reads
            // Pause, otherwise Play.
            Button(onClick = onPlayPause) { Text(if (isPlaying) "Pause" else "Play") }
            Button(onClick = onMute) { Text(if (isMuted) "Unmute" else "Mute") }
            IconButton(onClick = onSettings, content = playerSettingsIcon)
        }
    }
}
