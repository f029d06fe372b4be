/*
 * Draws the brand mark as one horizontal row: the logo icon, a fixed gap, then the name in the
 * theme's small headline style, with all of them centred vertically. The caller's modifier is
 * applied to the row as a whole.
 */
package com.dorbevia.tv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

@Composable
fun NaijaStreamsLogo(
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon gets its own fresh Modifier with only a 32 dp height, so the caller's modifier
        // never reaches the icon directly and cannot resize it.
        NaijaStreamsLogoIcon(modifier = Modifier.height(32.dp))
        Spacer(modifier = Modifier.width(12.dp))
        Text(
            text = "NaijaStreams",
            style = MaterialTheme.typography.headlineSmall
        )
    }
}
