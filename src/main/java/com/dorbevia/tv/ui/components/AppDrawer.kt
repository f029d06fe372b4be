/*
 * Builds the TV app's side navigation drawer and wraps the screen content passed in beside it. A
 * single drawer state and coroutine scope are shared by every entry, and each entry's click does
 * the same three things in order: navigate on the NavController, close the drawer, then call the
 * caller's onItemClicked callback. The drawer's open or closed value drives the layout, so labels
 * and the Categories heading show only when it is expanded. The category list comes from the
 * caller and is rendered lazily below the fixed Home, Search and Settings entries.
 */
package com.dorbevia.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.tv.foundation.lazy.list.TvLazyColumn
import androidx.tv.material3.DrawerValue
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.NavigationDrawer
import androidx.tv.material3.NavigationDrawerItem
import androidx.tv.material3.Text
import androidx.tv.material3.rememberDrawerState
import com.google.firebase.auth.FirebaseUser
import com.dorbevia.tv.data.Category
import com.dorbevia.tv.ui.theme.AppDrawerBackground
import kotlinx.coroutines.launch

/**
 * Renders the drawer and places the content lambda next to it. The caller supplies focusRequester
 * to pull focus onto the user icon, and onItemClicked to react after any entry is chosen.
 */
@OptIn(ExperimentalTvMaterial3Api::class)
@Composable
fun AppDrawer(
    focusRequester: FocusRequester,
    navController: NavController,
    categories: List<Category>,
    user: FirebaseUser?,
    onItemClicked: () -> Unit,
    content: @Composable () -> Unit
) {
    // The drawer starts closed. The same state object goes to NavigationDrawer and is set back to
    // Closed in every click handler.
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // Drawer closing is launched in this scope, which is tied to this composable's lifetime.
    val scope = rememberCoroutineScope()

    // drawerContent receives the current drawer value. Open widens the column to left-aligned,
    // labelled items, and Closed centres the icons only.
    NavigationDrawer(
        drawerContent = { drawerValue ->
            val isExpanded = drawerValue == DrawerValue.Open
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .background(AppDrawerBackground.copy(alpha = 0.9f))
                    .padding(horizontal = 12.dp, vertical = 24.dp),
                horizontalAlignment = if (isExpanded) Alignment.Start else Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // With no signed-in user the icon opens "auth/barcode", otherwise "settings". The
                // focusRequester is attached to this icon only, so requesting focus lands here
                // first.
                UserIcon(
                    user = user,
                    onClick = {
                        val route = if (user == null) "auth/barcode" else "settings"
                        navController.navigate(route)
                        scope.launch { drawerState.setValue(DrawerValue.Closed) }
                        onItemClicked()
                    },
                    modifier = Modifier
                        .focusRequester(focusRequester)
                        .padding(bottom = 16.dp)
                )

                // popUpTo("home") with inclusive removes the existing home entry and everything
                // above it before navigating. Pressing Home from home → search → settings
                // therefore leaves a single home on the back stack, not a second copy.
                NavigationDrawerItem(
                    selected = false,
                    onClick = {
                        navController.navigate("home") { popUpTo("home") { inclusive = true } }
                        scope.launch { drawerState.setValue(DrawerValue.Closed) }
                        onItemClicked()
                    },
                    leadingContent = { Icon(Icons.Default.Home, contentDescription = "Home") },
                    content = { if (isExpanded) Text("Home") }
                )

                NavigationDrawerItem(
                    selected = false,
                    onClick = {
                        navController.navigate("search")
                        scope.launch { drawerState.setValue(DrawerValue.Closed) }
                        onItemClicked()
                    },
                    leadingContent = { Icon(Icons.Default.Search, contentDescription = "Search") },
                    content = { if (isExpanded) Text("Search") }
                )

                NavigationDrawerItem(
                    selected = false,
                    onClick = {
                        navController.navigate("settings")
                        scope.launch { drawerState.setValue(DrawerValue.Closed) }
                        onItemClicked()
                    },
                    leadingContent = { Icon(Icons.Default.Settings, contentDescription = "Settings") },
                    content = { if (isExpanded) Text("Settings") }
                )

                // The heading is hidden when collapsed because the collapsed column holds only
                // icons.
                if (isExpanded) {
                    Spacer(Modifier.height(16.dp))
                    Text("Categories", style = MaterialTheme.typography.titleSmall)
                }

                // A lazy column lets a long category list scroll inside the drawer without
                // composing every entry.
                TvLazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    items(categories.size) { index ->
                        val category = categories[index]
                        // Each category routes by id. For example, id 7 navigates to "category/7".
                        // When collapsed, only the first character of the name is shown as its
                        // icon.
                        NavigationDrawerItem(
                            selected = false,
                            onClick = {
                                navController.navigate("category/${category.id}")
                                scope.launch { drawerState.setValue(DrawerValue.Closed) }
                                onItemClicked()
                            },
                            leadingContent = { InitialIcon(category.name.first().toString()) },
                            content = { if (isExpanded) Text(category.name) }
                        )
                    }
                }
            }
        },
        drawerState = drawerState,
        content = content
    )
}
