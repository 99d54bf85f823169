/*
 * Lets the signed-in user change the nickname and, optionally, the password. EditProfileScreen
 * keeps the form state, prefilled with the current nickname, and on Save launches updateProfile in
 * its composition scope. updateProfile sends an UpdateUserRequest through the shared Retrofit
 * service. Success updates UserViewModel, shows a toast and goes back; any other outcome writes a
 * message that the screen shows under the button.
 */
package com.example.recipeapp.screens.auth

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.recipeapp.network.RetrofitClient
import com.example.recipeapp.network.UpdateUserRequest
import com.example.recipeapp.viewmodel.UserViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun updateProfile(
    userId: Int,
    nickname: MutableState<String>,
    password: MutableState<String>,
    onProfileUpdated: (String) -> Unit,
    navController: NavController,
    context: Context,
    errorMessage: MutableState<String>
) {
    try {
        // A blank or whitespace-only password is sent as null, so saving with the field empty
        // keeps the current password.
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
                // The new nickname is handed to the callback before the screen is popped.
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

@Composable
fun EditProfileScreen(navController: NavController, userViewModel: UserViewModel) {
    // Without a user id the screen draws nothing.
    val userId = userViewModel.userId ?: return
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The nickname is copied once when first composed, so later changes in userNickname do not
    // overwrite what the user is typing.
    val nickname = remember { mutableStateOf(userViewModel.userNickname.value) }
    val password = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp)) {
        CredentialFields(nickname, password)
        Button(onClick = {
            scope.launch {
                // The callback passes the new nickname and the same id to userViewModel.login.
                updateProfile(userId, nickname, password, { userViewModel.login(it, userId) }, navController, context, errorMessage)
            }
        }) { Text("Сохранить") }
        // Empty until a request fails, so nothing shows at first.
        Text(errorMessage.value, color = MaterialTheme.colorScheme.error)
    }
}
