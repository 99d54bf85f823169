package com.example.recipeapp.screens

import androidx.navigation.NavController

import com.example.recipeapp.model.ShoppingListItem

internal class ShoppingListScreenShoppingListScreenClosure9x1x2x1x1x1x1(
    private val navController: NavController,
    private val item: ShoppingListItem
) : () -> Unit {
    override fun invoke() {
        navController.navigate("shopping_list_details/${item.ShoppingListsId}")
    }
}
