/*
 * Adds edit and delete buttons to the shared recipe card. Deletion is gated by a confirmation
 * dialog whose visibility is local state.
 */
package com.example.recipeapp.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.recipeapp.R
import com.example.recipeapp.model.Recipe
import com.example.recipeapp.viewmodel.RecipeViewModel

/**
 * One of the user's own recipes: the card with an edit and a delete action. viewModel() finds the
 * calling screen's RecipeViewModel, so a deletion reaches that screen's list and snackbar.
 */
@Composable
fun RecipeItem(
    recipe: Recipe,
    navController: NavController,
    viewModel: RecipeViewModel = viewModel()
) {
    // Remembered per card, so the dialog stays open across recompositions and starts closed for
    // each newly composed item.
    var confirmDelete by remember { mutableStateOf(false) }
    // The buttons are passed as the card's actions, so they sit at the card's right end after the
    // text.
    RecipeItemCard(recipe, navController) {
        // Opens the editor route built from the recipe id.
        IconButton(onClick = { navController.navigate("edit_recipe/${recipe.id}") }) {
            Icon(Icons.Default.Edit, contentDescription = "Редактировать")
        }
        // The delete button only raises the dialog; nothing is deleted until the user confirms.
        IconButton(onClick = { confirmDelete = true }) {
            Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.delete))
        }
    }
    // Dismiss, cancel and confirm all clear the flag. Confirm clears it first and then asks the
    // view model to delete this recipe id.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = { Text(stringResource(R.string.delete_recipe_title)) },
            text = { Text(stringResource(R.string.delete_recipe_confirmation)) },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete = false
                    viewModel.deleteRecipe(recipe.id)
                }) { Text(stringResource(R.string.delete)) }
            },
            dismissButton = {
                TextButton(onClick = { confirmDelete = false }) { Text(stringResource(R.string.cancel)) }
            }
        )
    }
}
