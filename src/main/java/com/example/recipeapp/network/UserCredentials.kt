/*
 * Nickname and password that performLogin passes to loginUser.
 */
package com.example.recipeapp.network

data class UserCredentials(
    val nickname: String,
    val password: String
)
