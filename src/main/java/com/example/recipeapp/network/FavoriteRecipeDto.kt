/*
 * One entry from getFavorites; its favoriteId is what removeFromFavorites expects.
 */
package com.example.recipeapp.network

import com.google.gson.annotations.SerializedName

data class FavoriteRecipeDto(
    val favoriteId: Int,
    @SerializedName("recipeId") val recipeId: Int,
    val title: String,
    val imageUrl: String?
)
