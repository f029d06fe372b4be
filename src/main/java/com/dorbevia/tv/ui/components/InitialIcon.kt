/*
 * Draws a small circular badge with a short text label centred inside it, tinted from the current
 * theme.
 */
package com.dorbevia.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

@Composable
fun InitialIcon(text: String) {
    // The circle is fixed at 24 dp and filled with onSurface at 20% alpha, so it stays faint
    // against the surface behind it.
    Box(
        modifier = Modifier
            .size(24.dp)
            .background(
                MaterialTheme.colorScheme.onSurface.copy(alpha = 0.2f),
                CircleShape
            ),
        contentAlignment = Alignment.Center
    ) {
        // Text is upper-cased first, so "ab" shows as "AB", and uses full-strength onSurface so it
        // stands out on the faint circle.
        Text(
            text = text.uppercase(),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurface
        )
    }
}
