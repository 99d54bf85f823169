/*
 * Holds one shopping list's ingredients and its header item as observable state, filled by network
 * calls launched in viewModelScope. Adding, deleting or toggling an ingredient sends one request.
 * Only when that response is successful does it call both loaders again, so the screen shows the
 * server's data rather than a locally patched list. Exceptions are caught and printed, and the
 * previous state values stay as they were.
 */
package com.example.recipeapp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.recipeapp.model.ShoppingListDetailsScreen
import com.example.recipeapp.model.ShoppingListItem
import com.example.recipeapp.network.RetrofitClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ShoppingListDetailsViewModel : ViewModel() {

    /**
     * Starts empty, so observers see no ingredients until the first loadIngredients succeeds; only
     * this class writes it.
     */
    private val _ingredients = MutableStateFlow<List<ShoppingListDetailsScreen.IngredientItem>>(emptyList())
    val ingredients: StateFlow<List<ShoppingListDetailsScreen.IngredientItem>> = _ingredients.asStateFlow()

    /**
     * Null until loadShoppingList succeeds, and it stays null if that call throws.
     */
    private val _shoppingList = MutableStateFlow<ShoppingListItem?>(null)
    val shoppingList: StateFlow<ShoppingListItem?> = _shoppingList.asStateFlow()

    /**
     * Each call launches a separate coroutine, so overlapping calls can race and whichever
     * finishes last sets the value.
     */
    fun loadIngredients(listId: Int) {
        viewModelScope.launch {
            try {
                // In the sort, false orders before true and a missing id counts as 0, so
                // unpurchased ids 7, null and 3 end up as 7, 3, null.
                val response = RetrofitClient.apiService.getIngredientsForList(listId)
                // Сортируем: непокупленные выше, покупленные ниже, внутри групп — по убыванию id
                _ingredients.value = response.sortedWith(
                    compareBy<ShoppingListDetailsScreen.IngredientItem> { it.isPurchased }
                        .thenByDescending { it.ingredientId ?: 0 }
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun loadShoppingList(listId: Int) {
        viewModelScope.launch {
            try {
                val response = RetrofitClient.apiService.getShoppingListById(listId)
                _shoppingList.value = response
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun addIngredient(name: String, listId: Int) {
        viewModelScope.launch {
            try {
                // Only listId and name are given; every other field takes the IngredientItem
                // constructor defaults.
                val item = ShoppingListDetailsScreen.IngredientItem(
                    listId = listId,
                    name = name
                )
                val response = RetrofitClient.apiService.addIngredientToList(item)
                if (response.isSuccessful) {
                    // Both loaders start their own coroutines, so this coroutine finishes without
                    // waiting for the refresh.
                    loadIngredients(listId)
                    loadShoppingList(listId)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun deleteIngredient(ingredientId: Int, listId: Int) {
        viewModelScope.launch {
            try {
                // A response that is not successful is dropped silently; only thrown exceptions
                // are printed.
                val response = RetrofitClient.apiService.deleteIngredient(ingredientId)
                if (response.isSuccessful) {
                    loadIngredients(listId)
                    loadShoppingList(listId)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The new status comes from the passed-in item, not current state, so an item with isPurchased
     * false sends true even if the server already holds true.
     */
    fun togglePurchased(ingredient: ShoppingListDetailsScreen.IngredientItem, listId: Int) {
        viewModelScope.launch {
            try {
                val newStatus = !ingredient.isPurchased

                // Вызываем API для обновления статуса ингредиента; без id ничего не делаем
                val response = RetrofitClient.apiService.updateIngredientStatus(
                    ingredientId = ingredient.ingredientId ?: return@launch,
                    isPurchased = newStatus
                )

                if (response.isSuccessful) {
                    // После успешного обновления загружаем данные заново
                    loadIngredients(listId)  // Обновляем список ингредиентов
                    loadShoppingList(listId)  // Обновляем данные списка покупок
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
