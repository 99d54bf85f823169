/*
 * Holds the fields of a recipe edit form as Compose state. load fills them from the server, and
 * save sends them back as a multipart update. save sends whatever the fields hold at that moment,
 * so calling load first makes the form start from the stored recipe. The image is sent only when a
 * new one was picked by URI.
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
import com.example.recipeapp.network.RetrofitClient
import com.google.gson.Gson
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class EditRecipeViewModel : ViewModel() {
    private val api = RetrofitClient.apiService

    // поля формы
    var title by mutableStateOf("")
    var description by mutableStateOf("")
    var selectedCategory by mutableStateOf<Category?>(null)
    var categories by mutableStateOf(listOf<Category>())

    var ingredients by mutableStateOf(listOf<Ingredient>())
    var steps by mutableStateOf(listOf<String>())

    var imageUri by mutableStateOf<Uri?>(null)
    var existingImageUrl by mutableStateOf<String?>(null)

    fun load(recipeId: Int) {
        viewModelScope.launch {
            // категории
            categories = runCatching { api.getCategories().body() }.getOrNull().orEmpty()

            // полный рецепт
            val resp = runCatching { api.getFullRecipeById(recipeId) }.getOrNull() ?: return@launch
            if (resp.isSuccessful) {
                val r = resp.body() ?: return@launch
                title = r.title
                description = r.description
                ingredients = r.ingredients.map { Ingredient(it.name, it.amount, it.unit) }
                // Steps are sorted by their number and then kept only as text, so a step's
                // position in the list carries its order when it is saved.
                steps = r.steps.sortedBy { it.number }.map { it.description }
                existingImageUrl = r.imageUrl
            }
        }
    }

    fun save(
        recipeId: Int,
        context: Context,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val textMedia = "text/plain".toMediaType()
                val gson = Gson()
                // A null value, such as no chosen category, gives a null part.
                fun textPart(value: String?) = value?.toRequestBody(textMedia)

                val ingredientsJson = gson.toJson(ingredients)
                val stepsJson = gson.toJson(steps)

                // With no picked URI no image part is built. If the resolver returns no stream,
                // the part carries zero bytes. The file name always ends in .jpg, whatever the
                // content type.
                val imagePart: MultipartBody.Part? = imageUri?.let { uri ->
                    val type = context.contentResolver.getType(uri) ?: "image/*"
                    val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: ByteArray(0)
                    val req = bytes.toRequestBody(type.toMediaType())
                    MultipartBody.Part.createFormData("image", "recipe_$recipeId.jpg", req)
                }

                val resp = api.updateRecipe(
                    recipeId = recipeId,
                    title = textPart(title),
                    description = textPart(description),
                    categoryId = textPart(selectedCategory?.categoryId?.toString()),
                    ingredients = textPart(ingredientsJson),
                    steps = textPart(stepsJson),
                    image = imagePart
                )

                // Both callbacks run in viewModelScope on the main dispatcher. A non-2xx reply
                // reports its HTTP code, so a 404 ends the message with 404.
                if (resp.isSuccessful) onSuccess() else onError("Ошибка сохранения: ${resp.code()}")
            } catch (e: Exception) {
                // Network and stream exceptions reach onError with their message, or with a fixed
                // fallback text when the message is null.
                onError(e.localizedMessage ?: "Неизвестная ошибка")
            }
        }
    }
}
