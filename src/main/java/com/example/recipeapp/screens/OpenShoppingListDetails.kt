/*
 * Callable that navigates to "shopping_list_details/" plus the fixed item's ShoppingListsId; used
 * as a card's click handler.
 */
package com.example.recipeapp.screens

import androidx.navigation.NavController

import com.example.recipeapp.model.ShoppingListItem

internal class OpenShoppingListDetails(
    private val navController: NavController,
    private val item: ShoppingListItem
) : () -> Unit {
    override fun invoke() {
        navController.navigate("shopping_list_details/${item.ShoppingListsId}")
    }
}
