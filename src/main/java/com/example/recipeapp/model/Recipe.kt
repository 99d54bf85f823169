/*
 * Holds a recipe summary without ingredients or steps.
 */
package com.example.recipeapp.model

/**
 * imageUrl and favoriteId may be null and default to null.
 */
data class Recipe(
    val id: Int,
    val title: String,
    val description: String,
    val createdAt: String,
    val userId: Int,
    val imageUrl: String? = null,
    val favoriteId: Int? = null
)
