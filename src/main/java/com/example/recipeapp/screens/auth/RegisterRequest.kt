/*
 * Sends the nickname and password held in Compose state to the registration endpoint and reports
 * the outcome through the shared message state. Only a confirmed success navigates on to the login
 * route. Any other outcome leaves the user on the screen with a server-supplied or fallback
 * message. isLoading is cleared after the try block, once the request has finished or failed with
 * a caught exception.
 */
package com.example.recipeapp.screens.auth

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.example.recipeapp.network.RegisterResponse
import com.example.recipeapp.network.RetrofitClient
import com.example.recipeapp.network.UserCredentials
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

suspend fun performRegistration(
    navController: NavController,
    nickname: MutableState<String>,
    password: MutableState<String>,
    message: MutableState<String>,
    isLoading: MutableState<Boolean>
) {
    try {
        val response = RetrofitClient.apiService.registerUser(
            UserCredentials(nickname.value, password.value)
        )
        if (response.isSuccessful) {
            val body = response.body()
            // A 2xx status alone is not enough: a null body, or a success flag that is not true,
            // goes to the failure branch.
            if (body?.success == true) {
                message.value = "Регистрация прошла успешно"
                navController.navigate("login") {
                    // Removing register from the back stack means Back from login does not return
                    // to the form.
                    popUpTo("register") { inclusive = true }
                }
            } else {
                message.value = body?.message ?: "Ошибка регистрации"
                println("Register failed: ${body?.message}")
            }
        } else {
            val errorBody = response.errorBody()?.string()
            val gson = Gson()
            message.value = try {
                // The error body is read with the same response shape as a success body, and
                // malformed JSON falls back to the generic text.
                val errorResponse = gson.fromJson(errorBody, RegisterResponse::class.java)
                errorResponse.message ?: "Ошибка регистрации"
            } catch (e: JsonSyntaxException) {
                "Ошибка регистрации"
            }
            println("Register HTTP error ${response.code()}: $errorBody")
        }
    } catch (e: Exception) {
        // Transport failures land here, as do exceptions thrown by the steps above.
        message.value = "Ошибка сети: ${e.localizedMessage}"
        e.printStackTrace()
    }
    isLoading.value = false
}
