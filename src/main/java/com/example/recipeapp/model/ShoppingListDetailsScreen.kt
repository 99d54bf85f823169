/*
 * Holds IngredientItem, one shopping-list entry; ingredientId defaults to null and isPurchased to
 * false.
 */
package com.example.recipeapp.model

class ShoppingListDetailsScreen {
    data class IngredientItem(
        val ingredientId: Int? = null,
        val listId: Int,
        val name: String,
        val isPurchased: Boolean = false
    )
}
