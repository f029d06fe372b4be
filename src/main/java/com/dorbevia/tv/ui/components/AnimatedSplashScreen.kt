/*
 * Shows a full-screen splash with a logo and two text lines that fade in, spring-scale up, hold,
 * fade out, then hand control back through onTimeout. A single LaunchedEffect runs these steps in
 * order, because each animateTo suspends until it finishes. The layout reads both Animatable
 * values, so each animation frame redraws with the current values.
 */
package com.dorbevia.tv.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import kotlinx.coroutines.delay

@Composable
fun AnimatedSplashScreen(
    onTimeout: () -> Unit
) {
    // Start values are fully transparent and 80% size, so the content appears from nothing and
    // grows to 1f.
    val alphaAnim = remember { Animatable(0f) }
    val scaleAnim = remember { Animatable(0.8f) }

    // The constant key never changes, so the sequence runs once per entry into composition and
    // recomposition doesn't restart it.
    LaunchedEffect(key1 = true) {
        alphaAnim.animateTo(targetValue = 1f, animationSpec = tween(1000))
        scaleAnim.animateTo(
            targetValue = 1f, 
            animationSpec = spring(
                dampingRatio = Spring.DampingRatioLowBouncy,
                stiffness = Spring.StiffnessLow
            )
        )
        // The time before onTimeout is about 1000 ms of fade-in, plus the spring's settle time,
        // plus this 2500 ms hold, plus 500 ms of fade-out.
        delay(2500)
        alphaAnim.animateTo(targetValue = 0f, animationSpec = tween(500))
        onTimeout()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .alpha(alphaAnim.value),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            NaijaStreamsLogoIcon(
                modifier = Modifier
                    .size(128.dp)
                    .graphicsLayer { scaleX = scaleAnim.value; scaleY = scaleAnim.value }
            )
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = "NaijaStreams",
                modifier = Modifier.alpha(alphaAnim.value),
                style = MaterialTheme.typography.headlineLarge
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = "Your #1 Live TV Experience",
                modifier = Modifier.alpha(alphaAnim.value),
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }
}
