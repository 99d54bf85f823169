/*
 * Reply to addToFavorites, carrying the favoriteId later used for removal.
 */
package com.example.recipeapp.network

data class FavoriteResponse(
    val success: Boolean,
    val favoriteId: Int
)
