/*
 * Wraps UI content in the TV Material theme, always with the one dark color scheme built here from
 * Color.kt constants and the TvTypography from Type.kt.
 */
package com.dorbevia.tv.ui.theme

import androidx.compose.runtime.Composable
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.darkColorScheme

/**
 * Surface takes the drawer color rather than the page background; any slot not named here keeps
 * darkColorScheme's default.
 */
private val DarkColorScheme = darkColorScheme(
    primary             = RedAccent,
    onPrimary           = PrimaryText,
    background          = AppBackground,
    onBackground        = PrimaryText,
    surface             = AppDrawerBackground,
    onSurface           = PrimaryText,
    onSurfaceVariant    = SubText,
)

@Composable
fun DorbeViaTVTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = DarkColorScheme,
        typography  = TvTypography,
        content     = content
    )
}
