/*
 * Two text fields bound to caller-owned state, so the caller reads the typed nickname and password
 * when it submits.
 */
package com.example.recipeapp.screens.auth

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

// Nickname and password fields of the log-in, registration and profile forms.
@Composable
fun CredentialFields(nickname: MutableState<String>, password: MutableState<String>) {
    // Each keystroke writes straight into the caller's state.
    OutlinedTextField(
        value = nickname.value,
        onValueChange = { nickname.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Никнейм") },
        singleLine = true
    )
    Spacer(Modifier.height(8.dp))
    // The password is masked on screen, while password.value keeps the plain text.
    OutlinedTextField(
        value = password.value,
        onValueChange = { password.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Пароль") },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation()
    )
    // The trailing spacer separates the fields from whatever the caller places next, such as a
    // button.
    Spacer(Modifier.height(16.dp))
}
