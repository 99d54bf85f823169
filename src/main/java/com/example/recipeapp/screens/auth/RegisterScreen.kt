/*
 * Shows the registration form. CredentialFields edits the nickname and password, the button hands
 * all four state holders to performRegistration in a coroutine, and the last line shows whatever
 * text is in message. The holders use remember, not rememberSaveable, so they start over whenever
 * this composition is recreated.
 */
package com.example.recipeapp.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun RegisterScreen(navController: NavController) {
    // Tied to this composition: leaving the screen cancels a registration still running in it.
    val scope = rememberCoroutineScope()
    val nickname = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Регистрация", style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(16.dp))
        // Gets the state holders rather than their values, so it can write typed text back into
        // them.
        CredentialFields(nickname, password)
        // The button is disabled from the recomposition after isLoading turns true, and stays so
        // until isLoading is set false again.
        Button(
            onClick = {
                isLoading.value = true
                // It navigates after the request, which only the main thread may do
                scope.launch(Dispatchers.Main) { performRegistration(navController, nickname, password, message, isLoading) }
            },
            enabled = !isLoading.value
        ) { Text("Зарегистрироваться") }
        // Starts empty, so no text shows before the first attempt.
        Text(message.value)
    }
}
