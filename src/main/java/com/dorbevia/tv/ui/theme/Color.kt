/*
 * Holds the fixed color constants used by the app; Theme.kt feeds several of them into the dark TV
 * color scheme.
 */
package com.dorbevia.tv.ui.theme

import androidx.compose.ui.graphics.Color

val RedNaija    = Color(0xFFE50914)
val DarkGrey    = Color(0xFF111827)
val MediumGrey  = Color(0xFF2E2E2E)
val LightGrey   = Color(0xFFB3B3B3)
/**
 * Same value as DarkGrey but a separate constant, so editing one leaves the other unchanged.
 */
val AppBackground = Color(0xFF111827)
val AppDrawerBackground = Color(0xFF1F2937)
val PrimaryText = Color(0xFFFFFFFF)
val SubText     = Color(0xFF9CA3AF)
val RedAccent   = Color(0xFFE53935)
val CardColor   = Color(0xFF374151)
