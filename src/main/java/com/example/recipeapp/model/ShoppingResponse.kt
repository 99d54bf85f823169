package com.example.recipeapp.model

/**
 * Klasa odpowiedzi z serwera po dodaniu listy zakupów.
 */
data class ShoppingResponse(
    val success: Boolean,
    val message: String? = null
)
