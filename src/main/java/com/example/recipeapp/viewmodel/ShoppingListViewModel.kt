/*
 * Holds the user's shopping lists as an observable flow and sends create, rename and delete
 * requests to the remote API in the view model's coroutine scope. When a change succeeds, it calls
 * loadLists with the same userId to fetch all lists again, so the flow only ever takes server data
 * and is never edited locally. Exceptions are printed and swallowed, and the current flow value
 * stays as it was.
 */
package com.example.recipeapp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.recipeapp.model.ShoppingListItem
import com.example.recipeapp.network.RetrofitClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class ShoppingListViewModel : ViewModel() {

    /**
     * Starts empty, so observers see no lists until the first successful loadLists.
     */
    private val _lists = MutableStateFlow<List<ShoppingListItem>>(emptyList())
    val lists: StateFlow<List<ShoppingListItem>> = _lists.asStateFlow()

    fun loadLists(userId: Int) {
        viewModelScope.launch {
            try {
                val result = RetrofitClient.apiService.getShoppingLists(userId)
                // Replaces the whole value; a failed request leaves the previous lists in place.
                _lists.value = result
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun addList(name: String, userId: Int, onDone: () -> Unit) {
        viewModelScope.launch {
            try {
                val item = ShoppingListItem(null, name, null, userId)
                val resp = RetrofitClient.apiService.addShoppingList(item)
                // Needs both the HTTP status and the body's success flag; a successful status with
                // success false or a null body skips the reload and onDone.
                if (resp.isSuccessful && resp.body()?.success == true) {
                    // loadLists launches its own coroutine, so onDone runs before the refreshed
                    // lists arrive.
                    loadLists(userId)
                    onDone()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun editListName(listId: Int, newName: String, userId: Int) {
        viewModelScope.launch {
            try {
                // The new name is sent as a raw text/plain body, not as JSON.
                val body = newName.toRequestBody("text/plain".toMediaType())
                val resp = RetrofitClient.apiService.editShoppingListName(listId, body)
                if (resp.isSuccessful) {
                    loadLists(userId)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun deleteList(listId: Int, userId: Int) {
        viewModelScope.launch {
            try {
                val resp = RetrofitClient.apiService.deleteShoppingList(listId)
                if (resp.isSuccessful) {
                    loadLists(userId)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
