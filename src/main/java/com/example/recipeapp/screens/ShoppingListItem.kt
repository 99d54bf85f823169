/*
 * Draws one ingredient row of a shopping list: a purchased checkbox, the name struck through once
 * bought, and a delete button. Both actions go to ShoppingListDetailsViewModel together with
 * listId.
 */
package com.example.recipeapp.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import com.example.recipeapp.model.ShoppingListDetailsScreen
import com.example.recipeapp.viewmodel.ShoppingListDetailsViewModel

@Composable
fun ShoppingListItem(
    ingredient: ShoppingListDetailsScreen.IngredientItem,
    viewModel: ShoppingListDetailsViewModel,
    listId: Int
) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The box shows ingredient.isPurchased and ignores the new value, so it changes only when
        // a new ingredient arrives after togglePurchased.
        Checkbox(
            checked = ingredient.isPurchased,
            onCheckedChange = { viewModel.togglePurchased(ingredient, listId) }
        )
        // Weight 1 pushes the delete button to the row's end.
        Text(
            ingredient.name,
            modifier = Modifier.weight(1f),
            textDecoration = if (ingredient.isPurchased) TextDecoration.LineThrough else null
        )
        // An ingredient without ingredientId makes the button do nothing.
        IconButton(onClick = { ingredient.ingredientId?.let { viewModel.deleteIngredient(it, listId) } }) {
            Icon(Icons.Default.Delete, contentDescription = "Удалить ${ingredient.name}")
        }
    }
}
