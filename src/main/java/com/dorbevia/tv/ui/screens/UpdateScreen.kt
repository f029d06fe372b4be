/*
 * Shows a fixed, centred message that an app update is required. It takes no parameters and offers
 * no action, so whatever composes it decides when it appears.
 */
package com.dorbevia.tv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

@Composable
fun UpdateScreen() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Update Required", style = MaterialTheme.typography.headlineSmall)
        // The body uses onSurfaceVariant so it reads as secondary to the heading.
        Text(
            "A new version of the app is required. Please update it to continue.",
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
