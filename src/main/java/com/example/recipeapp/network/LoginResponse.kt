/*
 * Reply to loginUser; message and user stay null when absent.
 */
package com.example.recipeapp.network

data class LoginResponse(
    val success: Boolean,
    val message: String? = null,
    val user: UserDto? = null
)
