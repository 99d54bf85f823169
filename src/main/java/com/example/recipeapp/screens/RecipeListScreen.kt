/*
 * Shows one category's recipes as a paged list. On entry, and whenever the category id changes, it
 * asks the view model to filter by that id, then collects the resulting recipes flow as state. On
 * each recomposition the list is cut into pages of ten. A pager row at the end of the list changes
 * the remembered page number, which recomputes the visible slice. When the collected list is
 * empty, a centered message replaces both the list and the pager.
 */
package com.example.recipeapp.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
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

@Composable
fun RecipeListScreen(
    categoryId: Int,
    categoryName: String,
    navController: NavController,
    viewModel: RecipeViewModel = viewModel()
) {
    // The effect is keyed on categoryId, so filtering runs on first composition and again only
    // when a different id arrives; recompositions caused by page clicks do not refilter.
    LaunchedEffect(categoryId) {
        viewModel.filterRecipesByCategory(categoryId)
    }
    val recipes by viewModel.recipes.collectAsState()
    // Pages are 1-based. The value survives recompositions but starts at 1 again when the screen
    // leaves and re-enters composition.
    var currentPage by remember { mutableIntStateOf(1) }
    val itemsPerPage = 10
    // Ceiling division: 23 recipes give (23 + 9) / 10 = 3 pages, 20 give 2 and 0 give 0.
    val totalPages = (recipes.size + itemsPerPage - 1) / itemsPerPage
    // For page 3 of 23 recipes this drops 20 and takes the remaining 3; take never returns more
    // than what is left.
    val recipesToShow = recipes.drop((currentPage - 1) * itemsPerPage).take(itemsPerPage)
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(10.dp))
        if (recipes.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text("Нет рецептов в этой категории", style = MaterialTheme.typography.bodyLarge)
            }
        } else {
            // weight(1f) lets the list fill the column's remaining height below the spacer.
            LazyColumn(modifier = Modifier.weight(1f)) {
                items(recipesToShow) { recipe ->
                    RecipeItemCard(recipe, navController)
                }
                // The pager is one trailing lazy item, so it scrolls with the cards and appears
                // only after the last card of the current page.
                item {
                    if (totalPages > 1) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 16.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.Top
                        ) {
                            // -1 marks an ellipsis between page numbers
                            val pages = mutableListOf<Int>()
                            // With seven pages or fewer, every page number is listed.
                            if (totalPages <= 7) {
                                pages.addAll(1..totalPages)
                            } else {
                                // Near the start, e.g. page 3 of 12, the row is 1 2 3 4 5 … 12.
                                if (currentPage <= 4) {
                                    pages.addAll(1..5)
                                    pages.add(-1)
                                    pages.add(totalPages)
                                } else if (currentPage >= totalPages - 3) {
                                    // Near the end, e.g. page 9 of 12 (9 >= 12 - 3), the row is 1
                                    // … 8 9 10 11 12.
                                    pages.add(1)
                                    pages.add(-1)
                                    pages.addAll((totalPages - 4)..totalPages)
                                } else {
                                    // In the middle, e.g. page 6 of 12, the row is 1 … 5 6 7 … 12,
                                    // giving seven entries like the other two cases.
                                    pages.add(1)
                                    pages.add(-1)
                                    pages.addAll((currentPage - 1)..(currentPage + 1))
                                    pages.add(-1)
                                    pages.add(totalPages)
                                }
                            }
                            // Ellipsis markers are plain text, while each number becomes a button.
                            // Clicking a button sets currentPage, which recomposes the screen with
                            // a new slice and a new set of page entries.
                            pages.forEach { page ->
                                if (page == -1) {
                                    Text(
                                        "...",
                                        modifier = Modifier.padding(horizontal = 4.dp)
                                    )
                                } else {
                                    // The current page's button uses primary container and text
                                    // colors; every other page uses the secondary pair.
                                    Button(
                                        onClick = { currentPage = page },
                                        modifier = Modifier.padding(2.dp),
                                        colors = ButtonDefaults.buttonColors(
                                            containerColor = if (page == currentPage)
                                                MaterialTheme.colorScheme.primary
                                            else
                                                MaterialTheme.colorScheme.secondary
                                        )
                                    ) {
                                        Text(
                                            page.toString(),
                                            color = if (page == currentPage)
                                                MaterialTheme.colorScheme.onPrimary
                                            else
                                                MaterialTheme.colorScheme.onSecondary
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
