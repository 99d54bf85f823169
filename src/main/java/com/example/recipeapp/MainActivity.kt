/*
 * Hosts the app's Compose UI in one activity: it wraps Navigation in a Material theme and passes
 * it the dark-theme flag, a callback that sets that flag, and an activity-scoped UserViewModel.
 */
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
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.example.recipeapp.ui.Navigation
import com.example.recipeapp.viewmodel.UserViewModel

class MainActivity : ComponentActivity() {
    /**
     * Created lazily by viewModels() and kept across configuration changes, so every screen gets
     * the same instance.
     */
    private val userViewModel: UserViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // rememberSaveable keeps the choice across rotation, and a fresh launch starts light
            // (false).
            var isDarkTheme by rememberSaveable { mutableStateOf(false) }
            
            MaterialTheme(
                colorScheme = if (isDarkTheme) darkColorScheme() else lightColorScheme()
            ) {
                Navigation(
                    isDarkTheme = isDarkTheme,
                    onThemeToggle = { isDarkTheme = it },
                    userViewModel = userViewModel
                )
            }
        }
    }
}
