/*
 * Renders code sign-in from BarcodeLoginViewModel's two state flows. The login URL becomes a QR
 * image and a caption. The login state either shows an error or, on success, pops this screen off
 * the navigation stack. The QR bitmap is encoded locally with ZXing.
 */
package com.dorbevia.tv.ui.screens

import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.dorbevia.tv.ui.viewmodel.BarcodeLoginViewModel
import com.dorbevia.tv.ui.viewmodel.LoginState
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Shows the login URL as a QR code and as text; a sign-in that succeeds leaves the screen.
 */
@Composable
fun BarcodeLoginScreen(navController: NavController, viewModel: BarcodeLoginViewModel = viewModel()) {
    val loginUrl by viewModel.loginUrl.collectAsState()
    val loginState by viewModel.loginState.collectAsState()

    // Keyed on the state, the effect restarts on every change. Only Success acts, popping back to
    // whatever screen opened sign-in.
    LaunchedEffect(loginState) {
        if (loginState == LoginState.Success) navController.popBackStack()
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Sign In", style = MaterialTheme.typography.headlineSmall)
        // Only the title shows until the view model has a URL. The bitmap is remembered per URL,
        // so it is re-encoded only when the URL changes and not on every recomposition.
        loginUrl?.let { url ->
            val qrCode = remember(url) { qrCode(url, 256) }
            // The 256-pixel bitmap is drawn at 200dp, so it is scaled to fit that box.
            Image(qrCode.asImageBitmap(), contentDescription = "Login QR code", modifier = Modifier.size(200.dp))
            Text("Scan the code or visit $url")
        }
        (loginState as? LoginState.Error)?.let {
            Text(it.message, color = MaterialTheme.colorScheme.error)
        }
    }
}

/**
 * Encodes the text as a size-by-size QR matrix and copies it into a bitmap row by row. Pixel index
 * i reads column i % size and row i / size, so with size 256, index 257 is column 1, row 1. Set
 * modules become black and all others white.
 */
private fun qrCode(text: String, size: Int): Bitmap {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
    val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) Color.BLACK else Color.WHITE }
    return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
}
