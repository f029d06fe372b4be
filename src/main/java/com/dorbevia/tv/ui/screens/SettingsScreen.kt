/*
 * Renders a TV settings page whose header and final button depend on whether the view model's user
 * value is null. The user value is collected as Compose state, so the screen recomposes when
 * sign-in state changes. A signed-in user sees a Coil-loaded avatar, their email and a sign-out
 * button, which asks the view model to sign out and then resets navigation to the home route. A
 * guest sees a placeholder icon and a button that opens the barcode sign-in route. Two static
 * legal-information list items sit between the header and the button.
 */
package com.dorbevia.tv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Button
import androidx.tv.material3.Icon
import androidx.tv.material3.ListItem
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.dorbevia.tv.ui.theme.RedNaija
import com.dorbevia.tv.ui.viewmodel.MainViewModel

@Composable
fun SettingsScreen(navController: NavController, model: MainViewModel = viewModel()) {
    // Property delegation with `by` means each read of user returns the latest collected value.
    // That is also why the later null checks cannot smart-cast it, and the branches still use
    // `user?.`.
    val user by model.user.collectAsState()
    
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 48.dp, vertical = 36.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(modifier = Modifier.padding(bottom = 32.dp), verticalAlignment = Alignment.CenterVertically) {
            if (user != null) {
                AsyncImage(
                    model = user?.photoUrl,
                    contentDescription = "Profile Picture",
                    modifier = Modifier.size(64.dp).clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
                Spacer(Modifier.width(16.dp))
                // A signed-in user whose email is null is shown the fixed fallback name instead.
                Text(user?.email ?: "DorbeVia User", style = MaterialTheme.typography.titleLarge)
            } else {
                Icon(Icons.Default.Person, contentDescription = "Guest User", modifier = Modifier.size(64.dp))
                Spacer(Modifier.width(16.dp))
                Text("Guest User", style = MaterialTheme.typography.titleLarge)
            }
        }
        
        Text("Information", style = MaterialTheme.typography.headlineSmall, modifier = Modifier.padding(bottom = 16.dp))
        
        Text(
            "For legal information, please visit the following URLs on your computer or mobile device.",
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f),
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier.padding(bottom = 32.dp)
        )

        // These rows show their addresses only as text, since the page tells the viewer to open
        // them on another device. Both rows pass selected = false, so neither is drawn as
        // selected.
        ListItem(
            selected = false,
            onClick = { },
            supportingContent = { Text("https://legal.example/privacy") },
            headlineContent = { Text("Privacy Notice") }
        )
        ListItem(
            selected = false,
            onClick = { },
            supportingContent = { Text("https://legal.example/terms") },
            headlineContent = { Text("Terms of Use") }
        )
        
        Spacer(modifier = Modifier.height(32.dp))
        
        if (user != null) {
            Button(
                onClick = { 
                    model.signOut()
                    navController.navigate("home") { popUpTo(navController.graph.startDestinationId) { inclusive = true } }
                },
                colors = ButtonDefaults.colors(containerColor = RedNaija)
            ) {
                Text("Sign Out")
            }
        } else {
            Button(
                onClick = { navController.navigate("auth/barcode") },
                colors = ButtonDefaults.colors(containerColor = RedNaija)
            ) {
                Text("Sign In with Email or Code")
            }
        }
    }
}
