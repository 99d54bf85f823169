package com.example.recipeapp.screens

import androidx.compose.runtime.MutableState

internal class ShoppingListScreenShoppingListScreenClosure9x1x2x1x1x2x1x2x2x1(private val expanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        expanded.value = false
    }
}
