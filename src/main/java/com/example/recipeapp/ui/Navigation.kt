/*
 * Builds the navigation graph and the frame around it. The current back-stack entry drives both
 * bars: it decides whether the back arrow shows and which bottom item is selected. Tab routes are
 * the BottomNavScreen entry names in lower case, so each name must equal a route registered in the
 * NavHost, or tapping that tab throws. The single UserViewModel passed in reaches every screen
 * that needs the user, so login state is shared across them.
 */
package com.example.recipeapp.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.example.recipeapp.screens.CategoriesScreen
import com.example.recipeapp.screens.EditRecipeScreen
import com.example.recipeapp.screens.FavoritesScreen
import com.example.recipeapp.screens.MyRecipesScreen
import com.example.recipeapp.screens.RecipeDetailScreen
import com.example.recipeapp.screens.RecipeListScreen
import com.example.recipeapp.screens.ShoppingListDetailsScreen
import com.example.recipeapp.screens.ShoppingListScreen
import com.example.recipeapp.screens.auth.EditProfileScreen
import com.example.recipeapp.screens.auth.LoginScreen
import com.example.recipeapp.screens.auth.ProfileScreen
import com.example.recipeapp.screens.auth.RegisterScreen
import com.example.recipeapp.viewmodel.UserViewModel
import kotlinx.coroutines.launch

/**
 * Computed once; an entry named Favorites, for example, would give the route favorites.
 */
private val tabRoutes = BottomNavScreen.entries.map { it.name.lowercase() }

/**
 * Route arguments arrive as strings, since no route declares a type. For example, recipe/42 yields
 * 42, a missing argument throws on !!, and recipe/abc throws NumberFormatException.
 */
private fun NavBackStackEntry.intArg(name: String) = arguments?.getString(name)!!.toInt()

/**
 * The app's frame: the bottom bar with the four tabs, a back arrow over inner screens, and every
 * screen's route.
 */
@Composable
fun Navigation(isDarkTheme: Boolean, onThemeToggle: (Boolean) -> Unit, userViewModel: UserViewModel) {
    val navController = rememberNavController()
    val scope = rememberCoroutineScope()
    // This is the route pattern, such as recipe/{recipeId}, not the filled-in path, which is what
    // lets it be compared with tabRoutes. It is null before the graph shows its first destination.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route
    Scaffold(
        topBar = {
            if (currentRoute != null && currentRoute !in tabRoutes) {
                IconButton(onClick = { scope.launch { navigateBack(navController) } }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
                }
            }
        },
        bottomBar = {
            NavigationBar {
                BottomNavScreen.entries.forEach { screen ->
                    val route = screen.name.lowercase()
                    NavigationBarItem(
                        selected = currentRoute == route,
                        onClick = {
                            navController.navigate(route) {
                                // Clears everything above the start route before opening a tab, so
                                // switching tabs never piles entries up. launchSingleTop stops a
                                // second copy when the current tab is tapped again.
                                popUpTo("categories")
                                launchSingleTop = true
                            }
                        },
                        icon = { Icon(screen.icon, contentDescription = null) },
                        label = { Text(screen.title) }
                    )
                }
            }
        }
    ) { padding ->
        NavHost(navController, startDestination = "categories", modifier = Modifier.padding(padding)) {
            composable("categories") { CategoriesScreen(navController) }
            composable("recipes/{categoryId}/{categoryName}") {
                // A missing category name becomes an empty string, unlike the Int arguments, which
                // throw.
                RecipeListScreen(it.intArg("categoryId"), it.arguments?.getString("categoryName").orEmpty(), navController)
            }
            composable("recipe/{recipeId}") {
                // A guest is passed -1 here, while the favorites and shopping-list screens receive
                // the nullable userId itself.
                RecipeDetailScreen(it.intArg("recipeId"), navController, userViewModel.userId ?: -1)
            }
            composable("favorites") { FavoritesScreen(navController, userViewModel.userId) }
            composable("shoppinglist") { ShoppingListScreen(navController, userViewModel.userId) }
            composable("shopping_list_details/{listId}") { ShoppingListDetailsScreen(it.intArg("listId"), navController) }
            composable("my_recipes/{userId}") { MyRecipesScreen(navController, it.intArg("userId")) }
            composable("add_recipe/{userId}") {
                // Adding passes recipe id 0 and the author's userId, while edit_recipe passes the
                // real id and no userId. viewModel() here is scoped to the back-stack entry, so
                // each visit to these routes gets its own instance.
                EditRecipeScreen(navController, 0, viewModel(), userId = it.intArg("userId"))
            }
            composable("edit_recipe/{recipeId}") { EditRecipeScreen(navController, it.intArg("recipeId"), viewModel()) }
            composable("login") { LoginScreen(navController, userViewModel) }
            composable("register") { RegisterScreen(navController) }
            composable("profile") { ProfileScreen(navController, userViewModel, isDarkTheme, onThemeToggle) }
            composable("edit_profile") { EditProfileScreen(navController, userViewModel) }
        }
    }
}
