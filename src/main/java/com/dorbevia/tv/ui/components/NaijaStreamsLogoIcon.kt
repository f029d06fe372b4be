/*
 * Shows the logo drawable as an Icon drawn in the theme's primary colour rather than its own
 * colours, with size and placement left entirely to the caller's modifier.
 */
package com.dorbevia.tv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import com.dorbevia.tv.R

@Composable
fun NaijaStreamsLogoIcon(
    modifier: Modifier = Modifier
) {
    Icon(
        painter = painterResource(id = R.drawable.logo_naijastreams),
        contentDescription = "NaijaStreams Logo",
        modifier = modifier,
        tint = MaterialTheme.colorScheme.primary
    )
}
