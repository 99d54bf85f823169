/*
 * Signs a user in from a session saved on the device or with typed credentials. On first
 * composition LoginScreen reads "user_id" and "user_nickname" from "app_prefs", and restoreSession
 * skips the form when both are usable. Otherwise the button sets isLoading and launches
 * performLogin, which sends UserCredentials. On a confirmed success with a user id it stores the
 * id and typed nickname under those same keys, tells UserViewModel and opens the profile with
 * login removed from the back stack. Every outcome leaves a status text under the form and
 * re-enables the button.
 */
package com.example.recipeapp.screens.auth

import android.content.Context
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.recipeapp.R
import com.example.recipeapp.network.RetrofitClient
import com.example.recipeapp.network.UserCredentials
import com.example.recipeapp.ui.BottomNavScreen
import com.example.recipeapp.viewmodel.UserViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Takes the saved values as arguments and reads no preferences itself.
 */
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
        navController.navigate(BottomNavScreen.Profile.name.lowercase()) {
            popUpTo("login") { inclusive = true }
            // Single-top keeps a second profile entry from stacking when it is already on top.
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
            // A null body or a null success flag is treated like false.
            if (body?.success == true) {
                message.value = "Успешный вход!"

                val userId = body.user?.id
                // A success without a user id shows an error and neither saves nor navigates.
                if (userId != null) {
                    Log.d("LoginScreen", "Saving userId: $userId")

                    val prefs = navController.context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                    val editor = prefs.edit()
                    // These keys must match the ones LoginScreen reads for restoreSession, or the
                    // next launch will not find the session.
                    editor.putInt("user_id", userId)
                    editor.putString("user_nickname", nickname.value)

                    // apply stores the values in memory at once and writes them to disk in the
                    // background, so navigation does not wait for the write.
                    editor.apply()

                    // The stored and reported nickname is the typed one, not a value from the
                    // response.
                    onLoginSuccess(nickname.value, userId)

                    navController.navigate(BottomNavScreen.Profile.name.lowercase()) {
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
            // The error body can be read only once, so it is kept as a string; for example
            // {"message":"x"} shows x.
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
        // Any exception from the request lands here. An exception without a message leaves the
        // text ending in "null".
        message.value = "Ошибка сети: ${e.localizedMessage}"
        Log.e("LoginScreen", "Ошибка при входе", e)
    }

    // Runs after success, failure and caught exceptions alike, so the loading flag is cleared on
    // each of those paths.
    isLoading.value = false
}

@Composable
fun LoginScreen(navController: NavController, userViewModel: UserViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val nickname = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val onLoginSuccess: (String, Int) -> Unit = { name, id -> userViewModel.login(name, id) }

    // Keyed on Unit, the saved-session check runs once when the screen enters composition, not on
    // each recomposition.
    LaunchedEffect(Unit) {
        val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        // The defaults -1 and null make restoreSession do nothing when no session was saved.
        restoreSession(prefs.getInt("user_id", -1), prefs.getString("user_nickname", null), onLoginSuccess, navController)
    }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Image(
            painterResource(R.drawable.login_background),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // The card keeps the form readable over the picture in either theme
        Card(Modifier.padding(24.dp)) {
            Column(Modifier.padding(24.dp).verticalScroll(rememberScrollState()), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Вход", style = MaterialTheme.typography.headlineMedium)
                Spacer(Modifier.height(16.dp))
                CredentialFields(nickname, password)
                // isLoading is set before launching, so the button disables at once. A second tap
                // cannot start another request until performLogin clears the flag.
                Button(
                    onClick = {
                        isLoading.value = true
                        // It navigates after the request, which only the main thread may do
                        scope.launch(Dispatchers.Main) { performLogin(navController, onLoginSuccess, nickname, password, message, isLoading) }
                    },
                    enabled = !isLoading.value
                ) { Text("Войти") }
                TextButton(onClick = { navController.navigate("register") }) { Text("Регистрация") }
                // Status text from performLogin; empty at first.
                Text(message.value)
            }
        }
    }
}
