package com.example.recipeapp.screens.auth

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.example.recipeapp.network.RetrofitClient
import com.example.recipeapp.network.UpdateUserRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun updateProfile(
    userId: Int,
    nickname: MutableState<String>,
    password: MutableState<String>,
    onProfileUpdated: (String) -> Unit,
    navController: NavController,
    context: android.content.Context,
    errorMessage: MutableState<String>
) {
    try {
        val response = RetrofitClient.apiService.updateUser(
            userId,
            UpdateUserRequest(
                nickname = nickname.value,
                password = password.value.ifBlank { null } // Пароль опционален
            )
        )

        if (response.isSuccessful) {
            // The callback, toast and back navigation touch the UI, so they switch to the main
            // thread whatever dispatcher called this.
            withContext(Dispatchers.Main) {
                onProfileUpdated(nickname.value)
                Toast.makeText(context, "Профиль обновлён!", Toast.LENGTH_SHORT).show()
                navController.popBackStack()
            }
        } else {
            // Every non-success status, whatever its code, shows the nickname-taken message.
            withContext(Dispatchers.Main) {
                errorMessage.value = "Данный никнейм уже используется"
            }
        }
    } catch (e: Exception) {
        // If the exception carries no message, the text ends in "null".
        withContext(Dispatchers.Main) {
            errorMessage.value = "Ошибка: ${e.localizedMessage}"
        }
    }
}
