/*
 * Supplies an "Auto" text lambda with a RowScope receiver, for slots laid out inside a Row.
 */
package com.dorbevia.tv.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.tv.material3.Text

val autoLabel: @Composable (RowScope.() -> Unit) = { Text("Auto") }
