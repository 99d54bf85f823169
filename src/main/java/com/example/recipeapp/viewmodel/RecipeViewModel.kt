/*
 * Holds the recipe screens' data: recipe and favorite lists plus a delete result as StateFlows,
 * and the recipe form's fields as Compose state. Each network method runs in viewModelScope, calls
 * the shared api and writes the outcome into a flow, a form field or a callback. Saving reads the
 * form fields at send time, turns them into multipart parts and, after a successful edit or
 * delete, patches the cached recipe list in place. Most failures turn into an empty list, a false
 * status or an onError message rather than an exception.
 */
package com.example.recipeapp.viewmodel

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.recipeapp.model.Category
import com.example.recipeapp.model.Ingredient
import com.example.recipeapp.model.Recipe
import com.example.recipeapp.network.RetrofitClient
import com.google.gson.Gson
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException

class RecipeViewModel : ViewModel() {

    /**
     * One api client is shared by every call below.
     */
    private val api = RetrofitClient.apiService

    /**
     * Written by both filterRecipesByCategory and getRecipesByUser, so whichever request finishes
     * last decides the contents.
     */
    private val _recipes = MutableStateFlow<List<Recipe>>(emptyList())
    val recipes: StateFlow<List<Recipe>> = _recipes

    private val _favorites = MutableStateFlow<List<Recipe>>(emptyList())
    val favorites: StateFlow<List<Recipe>> = _favorites

    /**
     * null means no delete has been reported; true or false is the last outcome. A StateFlow does
     * not re-emit an equal value, so resetDeleteStatus must run before a repeated outcome can be
     * seen again.
     */
    private val _deleteStatus = MutableStateFlow<Boolean?>(null)
    val deleteStatus: StateFlow<Boolean?> = _deleteStatus


    /**
     * Form state read by the UI and by addRecipe and saveEdit when they send; loadEdit fills most
     * of it.
     */
    var title by mutableStateOf("")
    var description by mutableStateOf("")
    var selectedCategory by mutableStateOf<Category?>(null)
    var categories by mutableStateOf<List<Category>>(emptyList())
    var ingredients by mutableStateOf<List<Ingredient>>(emptyList())
    var steps by mutableStateOf<List<String>>(emptyList())
    var imageUri by mutableStateOf<Uri?>(null)
    /**
     * Picture the server already has for an edited recipe, kept apart from imageUri, which holds
     * only a newly chosen picture.
     */
    var existingImageUrl by mutableStateOf<String?>(null)

    // Plain-text multipart body, or null when there is no value
    private fun textPart(
        text: MediaType,
        value: String?,
    ): RequestBody? = value?.toRequestBody(text)

    // The chosen picture as the "image" part, or null when none is chosen
    private fun imagePart(context: Context, fileName: String): MultipartBody.Part? =
        imageUri?.let { uri ->
            val mime = context.contentResolver.getType(uri) ?: "image/*"
            val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: ByteArray(0)
            val body = bytes.toRequestBody(mime.toMediaType()) // создаём RequestBody
            MultipartBody.Part.createFormData("image", fileName, body)
        }

    /**
     * Only IOException and HttpException are caught; an unsuccessful response, a null body and
     * those errors all leave an empty list.
     */
    fun filterRecipesByCategory(categoryId: Int) {
        viewModelScope.launch {
            try {
                val response = api.getRecipesByCategory(categoryId)
                val list = if (response.isSuccessful) response.body() ?: emptyList() else emptyList()
                _recipes.value = list
            } catch (e: IOException) {
                _recipes.value = emptyList()
            } catch (e: HttpException) {
                _recipes.value = emptyList()
            }
        }
    }

    /**
     * Same as filterRecipesByCategory but catches every Exception.
     */
    fun getRecipesByUser(userId: Int) {
        viewModelScope.launch {
            try {
                val response = api.getRecipesByUser(userId)
                _recipes.value = if (response.isSuccessful) response.body() ?: emptyList() else emptyList()
            } catch (e: Exception) {
                _recipes.value = emptyList()
            }
        }
    }

    /**
     * Categories load first in the same coroutine, and their failure is ignored so the recipe
     * still loads. selectedCategory and imageUri are not touched here.
     */
    fun loadEdit(recipeId: Int) {
        viewModelScope.launch {
            runCatching { api.getCategories().body() ?: emptyList() }
                .onSuccess { categories = it }
            // A failed or empty recipe load leaves the form as it is.
            val resp = runCatching { api.getFullRecipeById(recipeId) }.getOrNull() ?: return@launch
            if (resp.isSuccessful) {
                val r = resp.body() ?: return@launch
                title = r.title
                description = r.description
                // Each loaded ingredient is copied into a form Ingredient with its name, amount
                // and unit.
                ingredients = r.ingredients.map { Ingredient(it.name, it.amount, it.unit) }
                // Steps are ordered by number rather than by response order, so the list index
                // matches the step numbering.
                steps = r.steps.sortedBy { it.number }.map { it.description }
                existingImageUrl = r.imageUrl
            }
        }
    }

    fun loadCategories() {
        viewModelScope.launch {
            runCatching { api.getCategories().body() ?: emptyList() }
                .onSuccess { categories = it }
        }
    }

    /**
     * Sends the form as a new recipe of userId. The server requires a picture and a category, so
     * without either nothing is sent.
     */
    fun addRecipe(userId: Int, context: Context, onSuccess: () -> Unit, onError: (String) -> Unit) {
        // Returning here calls neither onSuccess nor onError.
        val categoryId = selectedCategory?.categoryId ?: return
        if (imageUri == null) return
        viewModelScope.launch {
            try {
                val text = "text/plain".toMediaType()
                val gson = Gson()
                // Text fields go as text/plain parts. Ingredients and steps are sent as Gson JSON
                // arrays, e.g. steps Mix and Bake become ["Mix","Bake"]. The image part is
                // non-null only while imageUri is still set when the coroutine runs.
                val resp = api.addRecipe(
                    title.toRequestBody(text), description.toRequestBody(text),
                    categoryId.toString().toRequestBody(text), userId.toString().toRequestBody(text),
                    gson.toJson(ingredients).toRequestBody(text), gson.toJson(steps).toRequestBody(text),
                    imagePart(context, "recipe.jpg")!!
                )
                // A rejected request reports its HTTP status, e.g. a 500 gives a message ending in
                // 500.
                if (resp.isSuccessful) onSuccess() else onError("Ошибка сохранения: ${resp.code()}")
            } catch (e: Exception) {
                onError(e.localizedMessage ?: "Неизвестная ошибка")
            }
        }
    }

    /**
     * Unlike addRecipe there is no precondition: a missing category or new picture is sent as a
     * null part.
     */
    fun saveEdit(recipeId: Int,
                 context: Context,
                 onSuccess: () -> Unit,
                 onError: (String) -> Unit ) {
        viewModelScope.launch {
            try {
                val text = "text/plain".toMediaType()
                val gson = Gson()

                // title and description are never null, so these parts are always built; only the
                // category can yield null.
                val cTitle = textPart(text, title)
                val cDescription = textPart(text, description)
                val cCategoryId = textPart(text, selectedCategory?.categoryId?.toString())

                val ingredientsJson = gson.toJson(ingredients)
                val stepsJson = gson.toJson(steps)

                val cIngredients = textPart(text, ingredientsJson)
                val cSteps = textPart(text, stepsJson)

                // The file name carries the id, e.g. recipe 42 is sent as recipe_42.jpg.
                val imgPart = imagePart(context, "recipe_${recipeId}.jpg")

                val resp = api.updateRecipe(
                    recipeId, cTitle, cDescription, cCategoryId, cIngredients, cSteps, imgPart)

                if (resp.isSuccessful) {

                    // Only title and description of the matching recipe are updated locally; other
                    // changes appear after the next fetch.
                    _recipes.value = _recipes.value.map {
                        if (it.id == recipeId) it.copy(
                            title = title,
                            description = description,
                        ) else it
                    }
                    onSuccess()
                } else {
                    onError("Ошибка сохранения: ${resp.code()}")
                }
            } catch (e: Exception) {
                onError(e.localizedMessage ?: "Неизвестная ошибка")
            }
        }
    }

    /**
     * deleteStatus gets the response's success flag, or false on an exception; the recipe leaves
     * the cached list only on success.
     */
    fun deleteRecipe(recipeId: Int) {
        viewModelScope.launch {
            try {
                val response = api.deleteRecipe(recipeId)
                _deleteStatus.value = response.isSuccessful
                if (response.isSuccessful) {
                    _recipes.value = _recipes.value.filter { it.id != recipeId }
                }
            } catch (e: Exception) {
                _deleteStatus.value = false
            }
        }
    }

    /**
     * Returns deleteStatus to its no-result state.
     */
    fun resetDeleteStatus() {
        _deleteStatus.value = null
    }

    fun getFavoriteRecipes(userId: Int) {
        viewModelScope.launch {
            try {
                val response = api.getFavorites(userId)
                _favorites.value = if (response.isSuccessful)
                    response.body()?.map {
                        // A favorite supplies its recipe id, title, image URL and favorite id; the
                        // remaining constructor arguments get empty strings and 0.
                        Recipe(it.recipeId, it.title, "", "", 0, it.imageUrl, it.favoriteId)
                    } ?: emptyList()
                else emptyList()
            } catch (e: Exception) {
                _favorites.value = emptyList()
            }
        }
    }

    fun addToFavorites(recipeId: Int, userId: Int) {
        viewModelScope.launch {
            // On success the whole favorites list is fetched again instead of being edited
            // locally; a failure changes nothing and reports nothing.
            val response = runCatching { api.addToFavorites(userId, recipeId) }.getOrNull()
            if (response?.isSuccessful == true) getFavoriteRecipes(userId)
        }
    }

    fun removeFromFavorites(favoriteId: Int, userId: Int) {
        viewModelScope.launch {
            // Removal is keyed by favoriteId, not recipe id; userId is needed only for the
            // refetch.
            val response = runCatching { api.removeFromFavorites(favoriteId) }.getOrNull()
            if (response?.isSuccessful == true) getFavoriteRecipes(userId)
        }
    }
}
