/*
 * Shows the logged-in user's nickname, a dark-theme switch, and buttons for their recipes, profile
 * editing and logging out. With no userId in the UserViewModel, it draws nothing and replaces
 * itself with the login route. The caller holds the theme state: the switch shows isDarkTheme and
 * reports taps through onThemeToggle.
 */
package com.example.recipeapp.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.recipeapp.viewmodel.UserViewModel

@Composable
fun ProfileScreen(
    navController: NavController,
    userViewModel: UserViewModel,
    isDarkTheme: Boolean,
    onThemeToggle: (Boolean) -> Unit
) {
    // Read on each composition. The my_recipes route below captures this value, so the id in that
    // path is the one present when the screen was drawn.
    val userId = userViewModel.userId
    if (userId == null) {
        // A guest has no profile: the log-in screen takes this route's place.
        LaunchedEffect(Unit) {
            // Removing profile from the back stack keeps Back on the login screen from returning
            // here and redirecting again.
            navController.navigate("login") { popUpTo("profile") { inclusive = true } }
        }
        return
    }
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(userViewModel.userNickname.value, style = MaterialTheme.typography.headlineMedium)
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("Тёмная тема", modifier = Modifier.weight(1f))
            Switch(checked = isDarkTheme, onCheckedChange = onThemeToggle)
        }
        // For example, id 7 builds my_recipes/7, which Navigation turns back into an Int with
        // intArg.
        Button(onClick = { navController.navigate("my_recipes/$userId") }) { Text("Мои рецепты") }
        Button(onClick = { navController.navigate("edit_profile") }) { Text("Редактировать профиль") }
        // logout runs before navigating, so the login screen opens with no user set; the same
        // popUpTo as the guest branch drops this screen from the stack.
        Button(onClick = {
            userViewModel.logout()
            navController.navigate("login") { popUpTo("profile") { inclusive = true } }
        }) { Text("Выйти") }
    }
}
