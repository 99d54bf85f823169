/*
 * Holds a complete recipe with its author, ingredients and steps.
 */
package com.example.recipeapp.model

import com.google.gson.annotations.SerializedName

/**
 * Gson fills id from the JSON key recipeId, not from id.
 */
data class FullRecipe(
    @SerializedName("recipeId")
    val id: Int,
    val title: String,
    val description: String,
    val imageUrl: String?,
    val userId: Int,
    val author: String,
    val createdAt: String,
    val ingredients: List<Ingredient>,
    val steps: List<Step>
)
