/*
 * Holds three composable lambdas, each drawing one filled Material icon with a fixed content
 * description, so callers can pass them straight into slots that take no receiver.
 */
package com.dorbevia.tv.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.tv.material3.Icon

/**
 * The content description is what accessibility services read aloud, since the icon shows no
 * visible text.
 */
val homeIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Home, contentDescription = "Home")
}
val searchIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Search, contentDescription = "Search")
}
val settingsIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Settings, contentDescription = "Settings")
}
