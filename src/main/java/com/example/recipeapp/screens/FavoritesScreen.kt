/*
 * Shows the signed-in user's favourite recipes as cards with a remove button, or a sign-in prompt
 * when userId is null. Favourites are requested from RecipeViewModel for the user and read back
 * from its favorites state.
 */
package com.example.recipeapp.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.recipeapp.viewmodel.RecipeViewModel

@Composable
fun FavoritesScreen(
    navController: NavController,
    userId: Int?,
    viewModel: RecipeViewModel = viewModel()
) {
    // Returning here skips the state collection and the load, so nothing is requested for a
    // signed-out user.
    if (userId == null) {
        Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.Center) {
            Text("Войдите в аккаунт, чтобы видеть избранное", style = MaterialTheme.typography.bodyLarge)
        }
        return
    }
    val favorites by viewModel.favorites.collectAsState()
    // Keyed on userId, the load runs on first display and again only when the user changes.
    LaunchedEffect(userId) {
        viewModel.getFavoriteRecipes(userId)
    }
    LazyColumn(Modifier.fillMaxSize()) {
        items(favorites) { recipe ->
            RecipeItemCard(recipe, navController) {
                // A recipe without favoriteId makes the button do nothing; otherwise its favourite
                // entry is removed for this user.
                IconButton(onClick = { recipe.favoriteId?.let { viewModel.removeFromFavorites(it, userId) } }) {
                    Icon(Icons.Default.Delete, contentDescription = "Убрать из избранного")
                }
            }
        }
    }
}
