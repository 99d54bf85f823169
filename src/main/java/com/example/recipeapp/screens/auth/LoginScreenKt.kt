package com.example.recipeapp.screens.auth

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.example.recipeapp.network.RetrofitClient
import com.example.recipeapp.network.UserCredentials
import org.json.JSONObject

fun restoreSession(
    savedUserId: Int,
    savedNickname: String?,
    onLoginSuccess: (String, Int) -> Unit,
    navController: NavController
) {
    // Acts only when a saved id other than -1 and a non-empty nickname both exist. Otherwise
    // nothing happens.
    if (savedUserId != -1 && !savedNickname.isNullOrEmpty()) {
        onLoginSuccess(savedNickname, savedUserId)
        // The target route is "profile". Popping "login" inclusively keeps Back from returning to
        // it.
        navController.navigate("Profile".lowercase()) {
            popUpTo("login") { inclusive = true }
            launchSingleTop = true
        }
    }
}

suspend fun performLogin(
    navController: NavController,
    onLoginSuccess: (String, Int) -> Unit,
    nickname: MutableState<String>,
    password: MutableState<String>,
    message: MutableState<String>,
    isLoading: MutableState<Boolean>
) {
    try {
        val response = RetrofitClient.apiService.loginUser(
            UserCredentials(
                nickname = nickname.value,
                password = password.value
            )
        )

        if (response.isSuccessful) {
            val body = response.body()
            if (body?.success == true) {
                message.value = "Успешный вход!"

                val userId = body.user?.id
                if (userId != null) {
                    Log.d("LoginScreen", "Saving userId: $userId")

                    val prefs = navController.context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                    val editor = prefs.edit()
                    editor.putInt("user_id", userId)
                    editor.putString("user_nickname", nickname.value)

                    editor.apply()
                    editor.apply()

                    onLoginSuccess(nickname.value, userId)

                    navController.navigate("Profile".lowercase()) {
                        popUpTo("login") { inclusive = true }
                        launchSingleTop = true
                    }
                } else {
                    message.value = "Ошибка: данные пользователя отсутствуют"
                }
            } else {
                // A successful HTTP status can still carry success false. The server's own message
                // is shown when present.
                message.value = body?.message ?: "Неверный никнейм или пароль"
            }
        } else {
            val errorBody = response.errorBody()?.string()
            // The error body is read as JSON with a "message" field. A missing body, invalid JSON
            // or an absent field falls back to the generic text.
            val errorMsg = try {
                JSONObject(errorBody ?: "").getString("message")
            } catch (e: Exception) {
                "Ошибка входа"
            }
            message.value = errorMsg
        }
    } catch (e: Exception) {
        message.value = "Ошибка сети: ${e.localizedMessage}"
        Log.e("LoginScreen", "Ошибка при входе", e)
    }

    // Runs after success, failure and caught exceptions alike, so the loading flag is cleared on
    // each of those paths.
    isLoading.value = false
}
