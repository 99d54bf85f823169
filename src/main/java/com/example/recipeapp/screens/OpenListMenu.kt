/*
 * Callable that shows a dropdown by writing true to the shared expanded state.
 */
package com.example.recipeapp.screens

import androidx.compose.runtime.MutableState

internal class OpenListMenu(private val expanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        expanded.value = true
    }
}
