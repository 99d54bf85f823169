package com.example.recipeapp

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.example.recipeapp.ui.Navigation
import com.example.recipeapp.viewmodel.UserViewModel

class MainActivity : ComponentActivity() {
    /**
     * viewModels() scopes this instance to the activity, so it outlives configuration changes that
     * recreate the Compose content.
     */
    private val userViewModel: UserViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Plain remember is not saved across recreation, so the theme resets to light after
            // rotation or process restart.
            var isDarkTheme by remember { mutableStateOf(false) }
            
            MaterialTheme(
                colorScheme = if (isDarkTheme) darkColorScheme() else lightColorScheme()
            ) {
                // The theme flag and its setter are passed down so a toggle anywhere recomposes
                // MaterialTheme here.
                Navigation(
                    isDarkTheme = isDarkTheme,
                    onThemeToggle = { isDarkTheme = it },
                    userViewModel = userViewModel
                )
            }
        }
    }
}
