/*
 * Maps each route string to its screen and hands every screen the one MainViewModel read in
 * AppNavHost, so home, search, settings and category screens share the same catalogue state.
 * Requests to play a channel leave through onPlayChannel rather than through a route.
 */
package com.dorbevia.tv

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.dorbevia.tv.ui.screens.BarcodeLoginScreen
import com.dorbevia.tv.ui.screens.CategoryScreen
import com.dorbevia.tv.ui.screens.HomeScreen
import com.dorbevia.tv.ui.screens.SearchScreen
import com.dorbevia.tv.ui.screens.SettingsScreen
import com.dorbevia.tv.ui.viewmodel.MainViewModel

@Composable
fun AppNavHost(
    navController: NavHostController,
    modifier: Modifier,
    onPlayChannel: (String) -> Unit
) {
    // Read here, outside the NavHost, so it is the activity's MainViewModel and not one per entry.
    val viewModel: MainViewModel = viewModel()

    NavHost(navController = navController, startDestination = "home", modifier = modifier) {
        composable("home") { HomeScreen(viewModel, onPlayChannel) }
        composable("search") { SearchScreen(viewModel, onPlayChannel) }
        composable("settings") { SettingsScreen(navController, viewModel) }
        composable("auth/barcode") { BarcodeLoginScreen(navController) }
        // The {id} segment arrives as a string argument, so "category/news" gives "news".
        // CategoryScreen shows nothing for a null or unknown id.
        composable("category/{id}") { entry ->
            CategoryScreen(entry.arguments?.getString("id"), viewModel, onPlayChannel)
        }
    }
}
