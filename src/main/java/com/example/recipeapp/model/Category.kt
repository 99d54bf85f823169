/*
 * Holds a category as a numeric id paired with its name.
 */
package com.example.recipeapp.model

data class Category(
    val categoryId: Int,
    val name: String
)
