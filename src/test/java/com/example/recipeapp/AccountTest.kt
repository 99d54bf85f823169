/*
 * Robolectric UI tests of registering, logging in, the saved session and the profile screen, run
 * against AppTestBase's stub server. Most tests create their account through the service with
 * register or logIn, then drive the app by visible text. They check the result both on screen and
 * through the service or the app's preferences. register numbers each nickname afresh, so tests in
 * one run do not collide over accounts.
 */
package com.example.recipeapp

import android.content.Context
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.example.recipeapp.network.UserCredentials
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL_SCREEN)
class AccountTest : AppTestBase() {
    /** Scrolls to each field as a user would on a short screen. */
    private fun fill(nickname: String, password: String) {
        app.onNodeWithText("Никнейм").performScrollTo().performTextInput(nickname)
        app.onNodeWithText("Пароль").performScrollTo().performTextInput(password)
    }

    /**
     * Unlike the base click, this scrolls the node into view first, for layouts where the button
     * lies below the visible area.
     */
    private fun scrollToAndClick(text: String) {
        waitFor(text)
        app.onNodeWithText(text).performScrollTo().performClick()
        app.waitForIdle()
    }

    private fun openLogIn() {
        // With no session, the profile tab redirects to the login screen, so waiting for Вход
        // confirms the redirect.
        click("Профиль")
        waitFor("Вход")
    }

    @Test
    fun registersFromTheLogInScreenAndLandsOnLogIn() {
        openLogIn()
        click("Регистрация")
        waitFor("Зарегистрироваться")
        fill("newcook", "pass1")
        click("Зарегистрироваться")
        waitFor("Войти")
        // Logging in through the service proves the account exists with the typed password.
        assertTrue(runBlocking { api.loginUser(UserCredentials("newcook", "pass1")).body()!!.success })
    }

    @Test
    @Config(qualifiers = "w851dp-h393dp-land-xhdpi")
    fun registersAndLogsInOnAPhoneTurnedSideways() {
        openLogIn()
        scrollToAndClick("Регистрация")
        waitFor("Зарегистрироваться")
        fill("sideways", "pass3")
        scrollToAndClick("Зарегистрироваться")
        waitFor("Войти")
        fill("sideways", "pass3")
        scrollToAndClick("Войти")
        waitFor("Выйти")
        assertEquals("sideways", userViewModel.userNickname.value)
    }

    @Test
    fun registeringATakenNicknameShowsTheRefusal() {
        // The nickname already exists on the server, so the app's attempt to take it is refused.
        val (taken, _) = register()
        openLogIn()
        click("Регистрация")
        waitFor("Зарегистрироваться")
        fill(taken, "other")
        click("Зарегистрироваться")
        waitFor("Этот никнейм уже занят")
    }

    @Test
    fun logsInToTheProfileAndSavesTheSession() {
        val (nickname, id) = register("pass2")
        openLogIn()
        fill(nickname, "pass2")
        click("Войти")
        waitFor(nickname)
        waitFor("Выйти")
        assertEquals(id, userViewModel.userId)
        // The session is stored in app_prefs; the default -1 makes a missing entry fail the
        // comparison.
        assertEquals(id, app.activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("user_id", -1))
    }

    @Test
    fun aWrongPasswordShowsTheServersRefusal() {
        val (nickname, _) = register("right")
        openLogIn()
        fill(nickname, "wrong")
        click("Войти")
        waitFor("Неверный никнейм или пароль")
        // A refused login leaves no user set.
        assertNull(userViewModel.userId)
    }

    @Test
    fun aSavedSessionSkipsTheLogInForm() {
        val (nickname, id) = register()
        // commit returns once the values are stored and before the profile tab is opened, so the
        // app finds a session and skips the form.
        app.activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
            .putInt("user_id", id).putString("user_nickname", nickname).commit()
        click("Профиль")
        waitFor("Выйти")
        app.onNodeWithText(nickname).assertExists()
        assertEquals(id, userViewModel.userId)
    }

    @Test
    fun profileTogglesTheDarkThemeOpensMyRecipesAndLogsOut() {
        logIn()
        click("Профиль")
        waitFor("Выйти")
        // The theme switch is the only toggleable node here. Its turning on after a click shows
        // onThemeToggle reached the caller and isDarkTheme came back true.
        app.onNode(isToggleable()).assertIsOff().performClick()
        app.onNode(isToggleable()).assertIsOn()
        click("Мои рецепты")
        waitFor("У вас нет рецептов")
        click("Профиль")
        click("Выйти")
        waitFor("Вход")
        assertNull(userViewModel.userId)
    }

    @Test
    fun editsTheNickname() {
        val id = logIn()
        click("Профиль")
        click("Редактировать профиль")
        // Replacement clears the nickname already in the field; the password field is typed into
        // as is.
        app.onNodeWithText("Никнейм").performTextReplacement("renamed")
        app.onNodeWithText("Пароль").performTextInput("newpass")
        click("Сохранить")
        waitFor("renamed")
        waitFor("Выйти")
        // Logging in with the new pair returns the same id, so the existing account was changed
        // rather than a new one made.
        assertEquals(id, runBlocking { api.loginUser(UserCredentials("renamed", "newpass")).body()!!.user!!.id })
    }

    @Test
    fun aTakenNicknameIsRefusedOnTheProfile() {
        val (taken, _) = register()
        logIn()
        click("Профиль")
        click("Редактировать профиль")
        app.onNodeWithText("Никнейм").performTextReplacement(taken)
        click("Сохранить")
        waitFor("Данный никнейм уже используется")
    }
}
