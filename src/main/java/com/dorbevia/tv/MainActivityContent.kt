/*
 * Builds the activity's TV UI in Compose from the view model's user and category flows. A splash
 * shows first, then an update screen or the main layout, chosen by the order of the when branches.
 * The main layout pairs a drawer with a navigation host, moves focus between them, and shows a
 * player over both while a channel id is held.
 */
package com.dorbevia.tv

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.navigation.compose.rememberNavController
import androidx.tv.material3.Surface
import com.dorbevia.tv.ui.components.AnimatedSplashScreen
import com.dorbevia.tv.ui.components.AppDrawer
import com.dorbevia.tv.ui.screens.PlayerScreen
import com.dorbevia.tv.ui.screens.UpdateScreen

class MainActivityContent(private val activity: MainActivity) {
    @Composable
    operator fun invoke() {
        val user by activity.viewModel.user.collectAsState()
        val categories by activity.viewModel.populatedCategories.collectAsState()
        // Null means no player is shown; the nav host's play callback sets it and the player's own
        // callback clears it.
        var playingChannelId by remember { mutableStateOf<String?>(null) }
        
        var showSplash by remember { mutableStateOf(true) }
        var isUpdateRequired by remember { mutableStateOf(false) }
        var hasCheckedVersion by remember { mutableStateOf(false) }

        // Runs once on first composition and marks the version as checked with no update needed,
        // so from then on only showSplash keeps the splash up.
        DisposableEffect(Unit) {
            isUpdateRequired = false
            hasCheckedVersion = true
            onDispose { }
        }

        Surface(modifier = Modifier.fillMaxSize()) {
            when {
                // The splash shows while the version is unchecked or the splash has not reported
                // finishing. It ends once both are done.
                !hasCheckedVersion || showSplash -> {
                    AnimatedSplashScreen({ showSplash = false })
                }

                isUpdateRequired -> {
                    UpdateScreen()
                }

                else -> {
                    // These are created inside this branch, so the nav controller and both focus
                    // requesters exist only while the main layout is composed.
                    val navController = rememberNavController()
                    val drawerFocusRequester = remember { FocusRequester() }
                    val contentFocusRequester = remember { FocusRequester() }

                    // Keyed on Unit, so it gives the drawer its first focus once each time this
                    // branch enters composition, after the requester has been passed to AppDrawer.
                    LaunchedEffect(Unit) {
                        drawerFocusRequester.requestFocus()
                    }

                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                        // The lambda argument lets the drawer move focus into the nav host, whose
                        // modifier carries contentFocusRequester.
                        AppDrawer(
                            drawerFocusRequester,
                            navController,
                            categories,
                            user,
                            { contentFocusRequester.requestFocus() },
                            {
                                AppNavHost(
                                    navController = navController,
                                    modifier = Modifier.focusRequester(contentFocusRequester),
                                    onPlayChannel = { channelId -> playingChannelId = channelId }
                                )
                            }
                        )

                        // Placed after the drawer in the Box, so the player draws over it; its
                        // callback clears the id to close it.
                        playingChannelId?.let { id ->
                            PlayerScreen(id, { playingChannelId = null })
                        }
                    }
                }
            }
        }
    }
}
