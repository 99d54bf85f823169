/*
 * Reply to registerUser: a success flag plus optional message.
 */
package com.example.recipeapp.network

data class RegisterResponse(
    val success: Boolean,
    val message: String? = null
)
