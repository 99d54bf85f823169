/*
 * Holds a user's numeric id and nickname as plain data.
 */
package com.example.recipeapp.network

data class UserDto(
    val id: Int,
    val nickname: String
)
