/*
 * Loads one full recipe by id from the network and renders it as a scrolling detail page. Four
 * remembered state values drive the screen: a loading flag, an error text, the loaded recipe and a
 * local "added to favorites" flag. A keyed effect fetches the recipe and fills these values. The
 * body then shows a spinner, an error, or the recipe in that order of priority. The favorites
 * button goes through the view model and appears only for a positive user id.
 */
package com.example.recipeapp.screens

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import com.example.recipeapp.model.FullRecipe
import com.example.recipeapp.network.RetrofitClient
import com.example.recipeapp.viewmodel.RecipeViewModel
import java.time.format.DateTimeFormatter

@Composable
fun RecipeDetailScreen(
    recipeId: Int,
    navController: NavController,
    userId: Int,
    viewModel: RecipeViewModel = androidx.lifecycle.viewmodel.compose.viewModel()
) {
    // These values live in `remember`, so they persist across recompositions but are reset if the
    // screen leaves composition.
    var recipe by remember { mutableStateOf<FullRecipe?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var addedToFavorites by remember { mutableStateOf(false) }

    // Keyed on `recipeId`, so the fetch runs on first composition and again, with the previous run
    // cancelled, whenever the id changes.
    LaunchedEffect(recipeId) {
        try {
            val response = RetrofitClient.apiService.getFullRecipeById(recipeId)
            if (response.isSuccessful) {
                // A successful response with an empty body leaves `recipe` null and `errorMessage`
                // unset, which reaches the silent return below.
                recipe = response.body()
            } else {
                errorMessage = "Ошибка загрузки рецепта: ${response.code()}"
            }
        } catch (e: Exception) {
            errorMessage = "Ошибка: ${e.localizedMessage}"
        } finally {
            // Runs after success, HTTP error or exception alike, so the spinner never stays up
            // once the request ends.
            isLoading = false
        }
    }

    if (isLoading) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        // Returning early from the composable means only the spinner is emitted while loading; the
        // error and content branches below are skipped.
        return
    }

    if (errorMessage != null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(errorMessage ?: "Неизвестная ошибка")
        }
        return
    }

    val rec = recipe
    // This covers the empty-body case: nothing is drawn, with no spinner and no message.
    if (rec == null) return

    // Получаем дату из ISO формата
    val formattedDate = try {
        // Accepts only a local date-time without an offset; a string with a zone or trailing
        // offset fails here and also fails the date-only parse, ending in the raw fallback.
        val dateTime = java.time.LocalDateTime.parse(rec.createdAt)
        dateTime.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
    } catch (e: Exception) {
        try {
            val date = java.time.LocalDate.parse(rec.createdAt)
            date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
        } catch (e2: Exception) {
            rec.createdAt // fallback - показываем как есть
        }
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            Text(
                text = rec.title,
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "Автор: ${rec.author}\nДата содания: $formattedDate",
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

        // The image item is added only when `imageUrl` is non-null; an empty string still produces
        // a card.
        rec.imageUrl?.let { url ->
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = MaterialTheme.shapes.medium
                ) {
                    Image(
                        painter = rememberAsyncImagePainter(url),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(240.dp),
                        contentScale = ContentScale.Crop
                    )
                }
            }
        }

        item {
            Text(
                "Ингредиенты",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold
            )
        }

        // One row per ingredient; with an empty list only the heading is shown.
        items(rec.ingredients) { ing ->
            Text(
                "• ${ing.name} — ${ing.amount} ${ing.unit}",
                style = MaterialTheme.typography.bodyLarge
            )
        }

        item {
            // A positive `userId` is treated as a signed-in user; zero or negative shows the
            // sign-in hint instead.
            if (userId > 0) {
                Button(
                    onClick = {
                        Log.d("RecipeDetailScreen", "Нажали 'В избранное'. recipeId=${rec.id}, userId=$userId")
                        viewModel.addToFavorites(rec.id, userId)
                        addedToFavorites = true
                    },
                    enabled = addedToFavorites.not()
                ) {
                    Icon(Icons.Default.Favorite, contentDescription = null)
                    Spacer(Modifier.width(4.dp))
                    Text(if (addedToFavorites) "Добавлено" else "В избранное")
                }
            } else {
                Text(
                    text = "Войдите в аккаунт, чтобы добавить рецепт в избранное",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyLarge
                )
                // Logging inside a composable body runs on every composition of this item, not
                // once per screen visit.
                Log.d("RecipeDetailScreen", "Гость открыл рецепт $recipeId — кнопка избранного скрыта")
            }
        }

        item {
            Text(
                "Шаги приготовления",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold
            )
        }

        // Steps are shown in list order; `step.number` is only printed and does not reorder them.
        items(rec.steps) { step ->
            Text(
                "Шаг ${step.number}: ${step.description}",
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }
}
