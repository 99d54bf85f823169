/*
 * A shopping list with total and purchased ingredient counts, both defaulting to zero.
 */
package com.example.recipeapp.model

data class ShoppingListItem(
    val ShoppingListsId: Int?,
    val name: String,
    val createdAt: String? = null,
    val userId: Int,
    val totalIngredients: Int = 0,
    val purchasedIngredients: Int = 0
)
