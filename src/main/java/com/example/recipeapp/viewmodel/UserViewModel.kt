/*
 * Keeps the user's id and nickname in Compose state and copies them to private shared preferences
 * so a session survives restarts. init restores them only when both were stored; login writes
 * both, and logout resets the state and clears the stored preferences.
 */
package com.example.recipeapp.viewmodel

import android.app.Application
import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.edit
import androidx.lifecycle.AndroidViewModel

class UserViewModel(app: Application) : AndroidViewModel(app) {
    private val prefs = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    private val _userNickname = mutableStateOf("")
    val userNickname: State<String> = _userNickname
    private val _userId = mutableStateOf<Int?>(null)

    // храним ID пользователя
    val userIdState: State<Int?> = _userId
    val userId: Int?
        get() = _userId.value

    init {
        // -1 marks a missing id; the session is restored only when the id and a non-empty nickname
        // both exist.
        val id = prefs.getInt("user_id", -1)
        val nick = prefs.getString("user_nickname", null)   // <-- null, если ключа нет
        if (id != -1 && !nick.isNullOrEmpty()) {
            _userId.value = id
            _userNickname.value = nick
        }
    }

    val isLoggedIn: Boolean
        get() = _userNickname.value.isNotEmpty()

    fun login(nickname: String, userId: Int) {
        require(userId != 0) { "User ID cannot be 0" }
        _userNickname.value = nickname
        _userId.value = userId

        prefs.edit {
            putInt("user_id", userId)
            putString("user_nickname", nickname)
        }
    }

    fun logout() {
        _userNickname.value = ""
        _userId.value = null
        // clear() removes every key in app_prefs, not only the two session keys.
        prefs.edit { clear() }
    }
}
