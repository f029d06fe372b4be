/*
 * Draws a round, focusable 48 dp button for the account. It shows the initial of the user's e-mail
 * when one is present, and a generic person icon otherwise. A click is handed straight to the
 * caller's onClick.
 */
package com.dorbevia.tv.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.google.firebase.auth.FirebaseUser

@OptIn(ExperimentalTvMaterial3Api::class)
@Composable
fun UserIcon(
    user: FirebaseUser?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The circle shape makes the square 48 dp card render as a round button. The 1.1 focused scale
    // makes it grow to about 52.8 dp when it has TV focus.
    val cardShape = CardDefaults.shape(shape = CircleShape)
    val cardScale = CardDefaults.scale(focusedScale = 1.1f)

    Card(
        onClick = onClick,
        modifier = modifier.size(48.dp),
        // Apply the defined shape and scale directly to the Card
        shape = cardShape,
        scale = cardScale
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Signed-in users see the first letter of their e-mail, others a person icon
            if (user?.email != null) {
                Text(
                    text = user.email!!.first().uppercase(),
                    style = MaterialTheme.typography.titleLarge
                )
            } else {
                // The person icon is sized at 28 dp, so it sits inside the 48 dp circle with a
                // margin around it.
                Icon(
                    imageVector = Icons.Default.Person,
                    contentDescription = "Sign In",
                    modifier = Modifier.size(28.dp)
                )
            }
        }
    }
}
