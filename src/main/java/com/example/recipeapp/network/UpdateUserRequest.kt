package com.example.recipeapp.network

/**
 * A null password is left out of the JSON body, so the server keeps the old one.
 */
data class UpdateUserRequest(
    val nickname: String,
    val password: String?
)
