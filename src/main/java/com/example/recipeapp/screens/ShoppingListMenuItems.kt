/*
 * Both entries first close the menu through the shared expanded state. Edit fills the screen's
 * rename states and raises its dialog, leaving the request to that dialog. Delete calls the view
 * model at once.
 */
package com.example.recipeapp.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.example.recipeapp.model.ShoppingListItem
import com.example.recipeapp.viewmodel.ShoppingListViewModel

// Edit and delete entries of a shopping list's dropdown menu.
internal class ShoppingListMenuItems(
    private val item: ShoppingListItem,
    private val viewModel: ShoppingListViewModel,
    private val userId: Int?,
    private val expanded: MutableState<Boolean>,
    private val editingItem: MutableState<ShoppingListItem?>,
    private val newName: MutableState<String>,
    private val showEditDialog: MutableState<Boolean>
) {
    /**
     * Invoked with the DropdownMenu's scope from ShoppingListCardContent.
     */
    @Composable
    operator fun invoke(dropdownMenuScope: ColumnScope) {
        DropdownMenuItem(
            text = { Text("Edit") },
            // Closes the menu and opens the edit dialog prefilled with the list's name.
            onClick = remember(item) {
                {
                    expanded.value = false
                    editingItem.value = item
                    newName.value = item.name
                    showEditDialog.value = true
                }
            }
        )

        // Delete's handler is remembered per view model, item and user, so it is rebuilt when any
        // of them changes.
        DropdownMenuItem(
            text = { Text("Delete") },
            onClick = remember(viewModel, item, userId) {
                {
                    expanded.value = false
                    // With no user id the menu only closes and nothing is deleted.
                    userId?.let { viewModel.deleteList(item.ShoppingListsId!!, it) }
                }
            }
        )
    }
}
