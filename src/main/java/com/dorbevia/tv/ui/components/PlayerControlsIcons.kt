/*
 * Provides back and settings icon lambdas with a BoxScope receiver, so they fit slots that expect
 * content drawn inside a Box.
 */
package com.dorbevia.tv.ui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.tv.material3.Icon

/**
 * The auto-mirrored arrow flips direction in right-to-left layouts.
 */
val backIcon: @Composable (BoxScope.() -> Unit) = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Back"
    )
}
/**
 * Same Settings glyph and description as the drawer's settingsIcon, but typed with a BoxScope
 * receiver.
 */
val playerSettingsIcon: @Composable (BoxScope.() -> Unit) = {
    Icon(
        imageVector = Icons.Default.Settings,
        contentDescription = "Settings"
    )
}
