/*
 * Fetches all recipes from the API, keeps those whose title contains the query (ignoring case) and
 * publishes them through a read-only StateFlow.
 */
package com.example.recipeapp.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.recipeapp.model.Recipe
import com.example.recipeapp.network.ApiService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SearchViewModel : ViewModel() {
    private val _recipes = MutableStateFlow<List<Recipe>>(emptyList())
    val recipes: StateFlow<List<Recipe>> = _recipes
    var query by mutableStateOf("")

    fun searchRecipes(api: ApiService) {
        viewModelScope.launch {
            try {
                val res = api.getAllRecipes()
                if (res.isSuccessful) {
                    // The query is read when the response arrives, an empty query keeps every
                    // recipe, a null body gives an empty list, and an unsuccessful status leaves
                    // the previous list.
                    _recipes.value = res.body()?.filter { it.title.contains(query, ignoreCase = true) } ?: emptyList()
                }
            } catch (_: Exception) {
                // Any thrown error clears the results.
                _recipes.value = emptyList()
            }
        }
    }
}
