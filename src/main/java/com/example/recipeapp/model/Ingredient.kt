/*
 * Holds one ingredient, with its amount and unit kept as text.
 */
package com.example.recipeapp.model

data class Ingredient(
    val name: String,
    val amount: String,
    val unit: String
)
