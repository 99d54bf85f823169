/*
 * Defines the fixed set of bottom navigation destinations, each pairing a visible label with a
 * Material icon.
 */
package com.example.recipeapp.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Entries are listed in declaration order, so Categories comes first and Profile last when
 * iterated.
 */
enum class BottomNavScreen(val title: String, val icon: ImageVector) {
    Categories(
        title = "Категории",
        icon = Icons.AutoMirrored.Filled.List
    ),
    ShoppingList(
        title = "Покупки",
        icon = Icons.Filled.ShoppingCart
    ),
    Favorites(
        title = "Избранное",
        icon = Icons.Filled.Favorite
    ),
    Profile(
        title = "Профиль",
        icon = Icons.Filled.Person
    )
}
