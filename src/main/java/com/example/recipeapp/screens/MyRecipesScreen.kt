/*
 * Lists one user's recipes from the view model's recipe flow in pages of ten, with numbered page
 * buttons placed after the last recipe of the page. The recipes are loaded when the screen opens
 * or the userId changes, the current page lives in remembered state, and a separate effect pulls
 * that page back into range when the list shrinks. The delete status from the view model is shown
 * once as a snackbar and then reset, and the floating button opens the add-recipe route for the
 * same user.
 */
package com.example.recipeapp.screens

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.recipeapp.viewmodel.RecipeViewModel

@SuppressLint("FrequentlyChangingValue")
@Composable
fun MyRecipesScreen(
    navController: NavController,
    userId: Int,
    viewModel: RecipeViewModel = viewModel()
) {
    // Recomposes the screen whenever the view model's recipe flow emits; paging works on this
    // whole list.
    val allRecipes by viewModel.recipes.collectAsState()
    // Null means there is no pending delete result; true or false selects the snackbar text below.
    val deleteStatus by viewModel.deleteStatus.collectAsState()

    val snackbarHostState = remember { SnackbarHostState() }

    // Пагинация
    var currentPage by remember { mutableIntStateOf(1) }
    val itemsPerPage = 10
    // Ceiling division: 23 recipes gives (23 + 9) / 10 = 3 pages, while an empty list gives 0.
    val totalPages = (allRecipes.size + itemsPerPage - 1) / itemsPerPage
    // Page 3 of 23 recipes skips 20 and takes the remaining 3; a page past the end yields an empty
    // list.
    val paginatedRecipes = allRecipes.drop((currentPage - 1) * itemsPerPage).take(itemsPerPage)

    // Загрузка рецептов
    LaunchedEffect(userId) {
        // Keyed on userId, so the load runs on first composition and again only when a different
        // user is passed.
        viewModel.getRecipesByUser(userId)
    }

    // Keep the current page within range when the list shrinks
    LaunchedEffect(allRecipes.size, currentPage) {
        // maxOf keeps the result at least 1, so an empty list resets the page to 1 rather than 0.
        val newTotalPages = maxOf((allRecipes.size + itemsPerPage - 1) / itemsPerPage, 1)
        if (currentPage > newTotalPages) {
            // Until this runs, a page beyond the end gives an empty paginatedRecipes, and the
            // empty message shows for that frame.
            currentPage = newTotalPages
        }
    }

    // Обработка результата удаления
    LaunchedEffect(deleteStatus) {
        deleteStatus?.let { success ->
            val message = if (success) "Рецепт удален" else "Ошибка при удалении"
            // showSnackbar suspends until the snackbar is dismissed or times out, so the reset
            // below waits for that.
            snackbarHostState.showSnackbar(message)
            // Clearing the status after the message is shown stops the same result from being
            // shown again.
            viewModel.resetDeleteStatus()
        }
    }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            FloatingActionButton(
                onClick = { navController.navigate("add_recipe/$userId") },
                modifier = Modifier.padding(bottom = 80.dp),
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary
            ) { Icon(Icons.Default.Add, contentDescription = "Добавить рецепт") }
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Checks the current page, not the whole list, so an out-of-range page also shows the
            // empty message.
            if (paginatedRecipes.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("У вас нет рецептов", style = MaterialTheme.typography.bodyLarge)
                }
            } else {
                // weight(1f) lets the list fill the height left in the Column.
                LazyColumn(modifier = Modifier.weight(1f)) {
                    items(paginatedRecipes) { recipe ->
                        RecipeItem(recipe, navController)
                    }

                    // The pager is the last list item, so it scrolls into view after the last
                    // recipe of the page.
                    item {
                        if (totalPages > 1) {
                            // -1 marks an ellipsis between page numbers
                            val pagesToShow = mutableListOf<Int>()
                            // With seven pages or fewer, every page number gets a button.
                            if (totalPages <= 7) {
                                pagesToShow.addAll(1..totalPages)
                            } else {
                                // Near the start: page 4 of 12 shows 1 to 5, an ellipsis, then 12.
                                if (currentPage <= 4) {
                                    pagesToShow.addAll(1..5)
                                    pagesToShow.add(-1)
                                    pagesToShow.add(totalPages)
                                } else if (currentPage >= totalPages - 3) {
                                    pagesToShow.add(1)
                                    pagesToShow.add(-1)
                                    // Near the end: page 9 of 12 shows 1, an ellipsis, then 8 to
                                    // 12.
                                    pagesToShow.addAll(totalPages - 4..totalPages)
                                } else {
                                    pagesToShow.add(1)
                                    pagesToShow.add(-1)
                                    // In the middle: page 6 of 12 shows 1, an ellipsis, 5 to 7, an
                                    // ellipsis, then 12.
                                    pagesToShow.addAll(currentPage - 1..currentPage + 1)
                                    pagesToShow.add(-1)
                                    pagesToShow.add(totalPages)
                                }
                            }

                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 8.dp),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.Top
                            ) {
                                // Ellipsis entries are plain text and do nothing when tapped; only
                                // real page numbers become buttons.
                                pagesToShow.forEach { page ->
                                    if (page == -1) {
                                        Text("...", modifier = Modifier.padding(horizontal = 4.dp))
                                    } else {
                                        // Tapping a page only sets currentPage, and the
                                        // recomposition that follows recomputes paginatedRecipes;
                                        // the active page uses the primary colours.
                                        Button(
                                            onClick = { currentPage = page },
                                            modifier = Modifier.padding(2.dp),
                                            colors = ButtonDefaults.buttonColors(
                                                containerColor = if (page == currentPage)
                                                    MaterialTheme.colorScheme.primary
                                                else MaterialTheme.colorScheme.secondary
                                            )
                                        ) {
                                            Text(
                                                "$page",
                                                color = if (page == currentPage)
                                                    MaterialTheme.colorScheme.onPrimary
                                                else MaterialTheme.colorScheme.onSecondary
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
