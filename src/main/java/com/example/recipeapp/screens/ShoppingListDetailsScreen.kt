/*
 * Shows one shopping list's ingredients, with a text field above them for adding new ones. For
 * each listId it asks ShoppingListDetailsViewModel to load the ingredients and the list, then
 * redraws whenever the view model's ingredients state emits. Pressing the keyboard's Done action
 * passes the typed name to addIngredient and clears the field. Rows are drawn by ShoppingListItem
 * with unpurchased items first, or a hint text when the list is empty.
 */
package com.example.recipeapp.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.recipeapp.viewmodel.ShoppingListDetailsViewModel

@Composable
fun ShoppingListDetailsScreen(
    listId: Int,
    navController: NavController,
    viewModel: ShoppingListDetailsViewModel = viewModel()
) {
    // Reading the flow through collectAsState makes every new ingredient list from the view model
    // trigger a recomposition, which also recomputes the sorted copy below.
    val ingredients by viewModel.ingredients.collectAsState()
    // The typed text lives only in composition state, so it survives recompositions but starts
    // again as an empty string when the screen leaves composition.
    var newIngredientName by remember { mutableStateOf("") }
    // Items not yet purchased come first
    val sortedIngredients = ingredients.sortedWith(compareBy { it.isPurchased })

    // Keyed on listId, so both loads run when the screen first appears and again only if a
    // different listId is passed in, not on every recomposition.
    LaunchedEffect(listId) {
        viewModel.loadIngredients(listId)
        viewModel.loadShoppingList(listId)
    }

    Scaffold(

    ) { paddingValues ->
        Column(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            OutlinedTextField(
                value = newIngredientName,
                onValueChange = { newIngredientName = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                label = { Text("Yeni Malzeme Ekle") },
                keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(
                    onDone = {
                        if (newIngredientName.isNotBlank()) {
                            // Blank or whitespace-only input is ignored; the field is cleared only
                            // after a real add call, so the user sees their text vanish as
                            // confirmation.
                            viewModel.addIngredient(newIngredientName, listId)
                            newIngredientName = ""
                        }
                    }
                ),
                singleLine = true
            )

            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp)
            ) {
                // Tested on the unsorted list, which always has the same size as the sorted copy,
                // so either gives the same answer.
                if (ingredients.isEmpty()) {
                    item {
                        Text(
                            text = "Bu alışveriş listesi henüz boş. Yukarıdan yeni bir malzeme ekleyebilirsiniz.",
                            style = MaterialTheme.typography.bodySmall,
                            color = Color.Black,
                            textAlign = TextAlign.Center,
                            modifier = Modifier
                                .padding(16.dp)
                                .fillMaxWidth()
                        )
                    }
                } else {
                    // Each row gets the same view model and listId, so actions taken in a row go
                    // through the view model that also feeds this screen.
                    items(
                        items = sortedIngredients
                    ) { ingredient ->
                        ShoppingListItem(
                            ingredient = ingredient,
                            viewModel = viewModel,
                            listId = listId
                        )
                    }
                }
            }
        }
    }
}
