/*
 * Both lists come from view-model state collected here, so each new emission recomposes the
 * screen. Typing stores the query in SearchViewModel and starts a search through the shared
 * Retrofit service. A non-blank query fills the list with result cards drawn by RecipeItemCard. A
 * blank one shows category cards that open the recipe list of their category.
 */
package com.example.recipeapp.screens

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.recipeapp.R
import com.example.recipeapp.network.RetrofitClient
import com.example.recipeapp.viewmodel.CategoryViewModel
import com.example.recipeapp.viewmodel.SearchViewModel

// Pictures of the categories, by categoryId from 1
private val categoryPictures = listOf(
    R.drawable.first_dish, R.drawable.second_dish, R.drawable.bakery,
    R.drawable.desserts, R.drawable.drinks, R.drawable.snacks
)

/**
 * The start screen: the categories, or, while the search field holds a query, the recipes whose
 * titles match it.
 */
@Composable
fun CategoriesScreen(
    navController: NavController,
    viewModel: CategoryViewModel = viewModel(),
    searchViewModel: SearchViewModel = viewModel()
) {
    val categories by viewModel.categories.collectAsState()
    val found by searchViewModel.recipes.collectAsState()
    Column(Modifier.fillMaxSize()) {
        // Each keystroke both updates the query and starts a new search, so one search is
        // requested per character typed or deleted.
        OutlinedTextField(
            value = searchViewModel.query,
            onValueChange = {
                searchViewModel.query = it
                searchViewModel.searchRecipes(RetrofitClient.apiService)
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            label = { Text("Поиск рецептов") },
            singleLine = true
        )
        // Weight 1 gives the list whatever height the search field leaves.
        LazyColumn(Modifier.weight(1f)) {
            // A query of only spaces counts as blank, so the categories stay visible.
            if (searchViewModel.query.isNotBlank()) {
                items(found) { recipe -> RecipeItemCard(recipe, navController) }
            } else {
                // The name is URL-encoded so spaces or slashes stay inside one route segment; for
                // example "Hot & Cold" becomes "Hot%20%26%20Cold".
                items(categories) { category ->
                    Card(
                        onClick = {
                            navController.navigate("recipes/${category.categoryId}/${Uri.encode(category.name)}")
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 6.dp)
                    ) {
                        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            // Category 1 gets the first picture and category 6 the last. Ids such
                            // as 0 or 7 fall outside the list and get the placeholder.
                            Image(
                                painterResource(
                                    categoryPictures.getOrElse(category.categoryId - 1) { R.drawable.placeholder_image }
                                ),
                                contentDescription = null,
                                modifier = Modifier.size(64.dp)
                            )
                            Spacer(Modifier.width(12.dp))
                            Text(category.name, style = MaterialTheme.typography.titleMedium)
                        }
                    }
                }
            }
        }
    }
}
