/*
 * Plays one channel full-screen on a TV. The channel id selects a stream record from the view
 * model, and that record's URL, referrer and user agent are URL-encoded into a query on a proxy
 * address, which is handed to an ExoPlayer as an HLS item. A Player.Listener copies the player's
 * playing, buffering, error, volume and video-track state into Compose state, which drives a
 * spinner, an error panel, the overlay controls and a quality menu. Key presses and clicks show
 * the controls and stamp the interaction time, and a timed effect hides them again. The player is
 * built once while the screen stays composed and is released when it leaves.
 */
package com.dorbevia.tv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.dorbevia.tv.ui.components.NaijaStreamsLogoIcon
import com.dorbevia.tv.ui.components.PlayerControls
import com.dorbevia.tv.ui.components.PlayerSettingsMenu
import com.dorbevia.tv.ui.viewmodel.MainViewModel
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.delay

@OptIn(ExperimentalTvMaterial3Api::class, UnstableApi::class)
@Composable
fun PlayerScreen(
    channelId: String,
    onClose: () -> Unit,
    viewModel: MainViewModel = viewModel()
) {
    // Both flows are collected as Compose state, so a new streams list or a change in loading
    // re-runs the lookup and the effects keyed on them below.
    val streams by viewModel.streams.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val context = LocalContext.current
    
    val channel by remember(channelId, viewModel.playableChannels) {
        derivedStateOf {
            // This is null until a playable channel with this id exists; meanwhile the controls
            // show a placeholder name.
            viewModel.playableChannels.value.find { it.id == channelId }
        }
    }

    // The player is kept across recompositions, and the DisposableEffect keyed on it releases it
    // when the screen leaves composition.
    val player = remember {
        ExoPlayer.Builder(context).build()
    }

    // These start from the player's current values, and after that only the listener below keeps
    // them in step.
    var isPlaying by remember { mutableStateOf(player.isPlaying) }
    // It starts true so the spinner shows before the first playback-state callback arrives.
    var isBuffering by remember { mutableStateOf(true) }
    var streamError by remember { mutableStateOf<String?>(null) }
    var isMuted by remember { mutableStateOf(player.volume == 0f) }
    
    // Each pair holds a position index and a label such as 720p, and the list is rebuilt on every
    // track change.
    var qualityLevels by remember { mutableStateOf<List<Pair<Int, String>>>(emptyList()) }
    var currentQualityIndex by remember { mutableStateOf(-1) } // -1 for Auto
    
    var showControls by remember { mutableStateOf(true) }
    var showSettings by remember { mutableStateOf(false) }
    // Every key press and click stamps this time, and the auto-hide effect is keyed on it, so a
    // newer stamp restarts the five-second wait.
    var lastInteractionTime by remember { mutableStateOf(System.currentTimeMillis()) }

    val playerViewFocusRequester = remember { FocusRequester() }
    val settingsMenuFocusRequester = remember { FocusRequester() }
    val controlsFocusRequester = remember { FocusRequester() }
    var isControlsFocused by remember { mutableStateOf(false) }

    // Auto-hide controls after 5 seconds of inactivity
    LaunchedEffect(lastInteractionTime, showSettings, isPlaying, isBuffering) {
        // This condition is read when the effect starts, so it restarts whenever playback starts or
        // stops buffering as well.
        if (showControls && !showSettings && isPlaying && !isBuffering) {
            delay(5000)
            // Elapsed time is checked again after the delay; for example, an interaction at t and
            // an effect started at t give exactly 5000 ms, which hides the controls.
            if (System.currentTimeMillis() - lastInteractionTime >= 5000) {
                showControls = false
                // Focus goes back to the video view so the outer box still receives D-pad and Back
                // keys once the controls are gone.
                playerViewFocusRequester.requestFocus()
            }
        }
    }

    // The player opens over the drawer and the screens, so it takes focus from them; Back and the
    // D-pad then reach it.
    LaunchedEffect(Unit) {
        playerViewFocusRequester.requestFocus()
    }

    // Focus moves into the menu each time it opens, so the D-pad lands on its items rather than on
    // the video.
    LaunchedEffect(showSettings) {
        if (showSettings) {
            settingsMenuFocusRequester.requestFocus()
        }
    }

    // Find the stream info for this channel
    val streamInfo = remember(streams, channelId) {
        // The match uses the stream's channel field; the result is null while streams are still
        // loading or when no stream matches.
        streams.find { it.channel == channelId }
    }

    // Keyed on isLoading too, so a channel missing from the loaded streams shows the error.
    LaunchedEffect(streamInfo, isLoading) {
        if (streamInfo != null) {
            // Play through the backend proxy
            val videoUrl = URLEncoder.encode(streamInfo.url, StandardCharsets.UTF_8.name())
            val referrer = URLEncoder.encode(streamInfo.referrer ?: "", StandardCharsets.UTF_8.name())
            val userAgent = URLEncoder.encode(streamInfo.userAgent ?: "", StandardCharsets.UTF_8.name())
            
            // The proxy receives the source URL, referrer and user agent as query parameters, so
            // it fetches the stream with those values on the player's behalf. The system property
            // dorbevia.proxy points it at another proxy.
            val proxy = System.getProperty("dorbevia.proxy", "https://media-proxy.example/")
            // The base is joined directly to "stream", so it must end in a slash for the path to
            // form.
            val proxyUrl = "${proxy}stream?url=$videoUrl&referrer=$referrer&userAgent=$userAgent"
            
            // The MIME type marks the item as HLS, because the proxy path has no extension from
            // which the player could infer it.
            val mediaItem = MediaItem.Builder()
                .setUri(proxyUrl)
                .setMimeType("application/x-mpegURL")
                .build()
            
            player.setMediaItem(mediaItem)
            player.prepare()
            // Playback starts as soon as enough is buffered, and the listener then sets isPlaying.
            player.playWhenReady = true
            
            // History is recorded every time this branch runs, before it is known whether playback
            // will succeed.
            viewModel.updateHistory(channelId)
        } else if (!isLoading) {
            streamError = "Stream URL not found for this channel."
            isBuffering = false
        }
    }

    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onIsPlayingChanged(playing: Boolean) {
                isPlaying = playing
            }
            override fun onPlayerError(error: PlaybackException) {
                streamError = error.message
            }
            override fun onPlaybackStateChanged(playbackState: Int) {
                // Only STATE_BUFFERING sets the flag; the idle, ready and ended states all clear
                // it.
                isBuffering = playbackState == Player.STATE_BUFFERING
            }
            override fun onVolumeChanged(volume: Float) {
                isMuted = volume == 0f
            }
            override fun onTracksChanged(tracks: Tracks) {
                // The formats of every supported video group are flattened in order and numbered
                // from 0, so two groups of three formats give indices 0 to 5. Labels use only the
                // height, so formats of equal height get equal labels.
                val levels = tracks.groups
                    .filter { it.type == C.TRACK_TYPE_VIDEO && it.isSupported }
                    .flatMap { group -> 
                        (0 until group.length).map { i -> group.getTrackFormat(i) } 
                    }
                    .mapIndexed { index, format ->
                        Pair(index, "${format.height}p")
                    }
                qualityLevels = levels
            }
        }
        player.addListener(listener)
        onDispose {
            player.removeListener(listener)
            // Release runs after the listener is removed, when the screen leaves composition; the
            // player cannot be used after that.
            player.release()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown) {
                    // Back removes one layer per press: settings first, then the controls, and
                    // only then onClose. Returning true keeps the event from reaching outer
                    // handlers.
                    if (event.key == Key.Back) {
                        if (showSettings) {
                            showSettings = false
                            return@onKeyEvent true
                        }
                        if (showControls) {
                            showControls = false
                            return@onKeyEvent true
                        }
                        onClose()
                        return@onKeyEvent true
                    }
                    // Any other key tapped shows controls and resets timer
                    showControls = true
                    // Other keys return false below, so the focused controls still receive them,
                    // for example to press a button.
                    lastInteractionTime = System.currentTimeMillis()
                }
                false
            }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) {
                showControls = true
                lastInteractionTime = System.currentTimeMillis()
            },
        contentAlignment = Alignment.Center
    ) {
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    this.player = player
                    // The built-in controller is turned off, and the Compose overlay below takes
                    // its place.
                    useController = false
                }
            },
            modifier = Modifier
                .fillMaxSize()
                .focusRequester(playerViewFocusRequester)
                .focusable()
        )

        // Loading or Error state
        if (isBuffering && streamError == null) {
            // An error outranks buffering here, so a failed stream shows the panel even while the
            // player still reports buffering.
            CircularProgressIndicator(color = Color.White)
        } else if (streamError != null) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                NaijaStreamsLogoIcon(modifier = Modifier.size(64.dp))
                Spacer(modifier = Modifier.height(16.dp))
                Text("Stream Unavailable", style = MaterialTheme.typography.headlineSmall)
                Text("This channel could not be loaded.", color = Color.Gray)
            }
        }

        // Custom Controls
        if (showControls && !showSettings && !isBuffering && streamError == null) {
            // The controls are hidden while settings are open, while buffering and after an error,
            // so the controls and the menu never show together.
            PlayerControls(
                modifier = Modifier
                    .focusRequester(controlsFocusRequester)
                    .onFocusChanged {
                        isControlsFocused = it.hasFocus
                    },
                isVisible = true,
                channelName = channel?.name ?: "Loading...",
                isPlaying = isPlaying,
                isMuted = isMuted,
                onPlayPause = { 
                    if (isPlaying) player.pause() else player.play()
                },
                onMute = { 
                    player.volume = if (isMuted) 1f else 0f
                },
                onSettings = { showSettings = true },
                onClose = onClose
            )
        }

        // Settings menu
        if (showSettings) {
            PlayerSettingsMenu(
                modifier = Modifier.focusRequester(settingsMenuFocusRequester),
                qualityLevels = qualityLevels,
                currentQualityIndex = currentQualityIndex,
                onQualitySelected = { index ->
                    val params = player.trackSelectionParameters.buildUpon()
                    if (index == -1) {
                        // Lifting the size limits leaves adaptive selection free to pick any track.
                        params.clearVideoSizeConstraints().setMinVideoSize(0, 0) // Auto
                    } else {
                        // This takes the label's digits, so "720p" gives 720 and limits the video
                        // to tracks 720 pixels high.
                        val height = qualityLevels[index].second.filter { it.isDigit() }.toInt()
                        // The minimum and maximum height are both set to the chosen height, so
                        // only tracks of exactly that height qualify, while width stays unbounded.
                        params.setMaxVideoSize(Int.MAX_VALUE, height).setMinVideoSize(0, height)
                    }
                    player.trackSelectionParameters = params.build()
                    currentQualityIndex = index
                },
                onClose = { showSettings = false }
            )
        }
    }
}
