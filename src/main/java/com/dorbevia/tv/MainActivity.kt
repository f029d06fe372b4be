/*
 * Hosts the whole app in one activity: it holds the MainViewModel that the composed screens share
 * and, on creation, sets the themed content.
 */
package com.dorbevia.tv

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelLazy
import com.dorbevia.tv.ui.theme.DorbeViaTVTheme
import com.dorbevia.tv.ui.viewmodel.MainViewModel

class MainActivity : ComponentActivity() {
    // Created in the activity's own store, so the screens' viewModel() calls get this same instance.
    val viewModel: MainViewModel by ViewModelLazy(
        MainViewModel::class,
        MainActivityStoreProducer(this),
        MainActivityFactoryProducer(this),
        MainActivityExtrasProducer(null, this)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content sits inside DorbeViaTVTheme, so every screen composed below it reads that
        // theme.
        setContent {
            DorbeViaTVTheme {
                MainActivityContent(this)()
            }
        }
    }
}
