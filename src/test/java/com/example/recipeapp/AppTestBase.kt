package com.example.recipeapp

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.lifecycle.ViewModelProvider
import com.example.recipeapp.network.RetrofitClient
import com.example.recipeapp.network.UserCredentials
import com.example.recipeapp.viewmodel.UserViewModel
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Rule
import stubs.StubServer

// One stub server per Robolectric sandbox, started before any activity reads the setting
val stubServer = StubServer()
private val baseUrl: String by lazy { stubServer.start().also { System.setProperty("recipeapp.baseUrl", it) } }
private var users = 0

/**
 * Shows a whole list at once. Not for ShoppingTest: with a size in the qualifiers, Robolectric
 * never idles over a Dialog that holds a text field.
 */
const val TALL_SCREEN = "w400dp-h1400dp"

/** Starts MainActivity against the stub server; helpers set data up through the service. */
abstract class AppTestBase {
    init {
        check(baseUrl.isNotEmpty())
    }

    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    val api get() = RetrofitClient.apiService

    val userViewModel get() = ViewModelProvider(app.activity)[UserViewModel::class.java]

    /**
     * lifecycle's AndroidViewModelFactory keeps the first test's Application, and so its saved
     * session, for the whole sandbox: each test ends the session it began.
     */
    @After
    fun logOut() = app.runOnUiThread { userViewModel.logout() }

    /** Waits for a node with the text to show, or to go; prints the screen when it times out. */
    fun waitFor(text: String, substring: Boolean = false, present: Boolean = true) = try {
        app.waitUntil(5_000) { app.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() == present }
    } catch (e: Throwable) {
        println(app.onRoot().printToString())
        throw e
    }

    fun click(text: String) {
        waitFor(text)
        app.onNodeWithText(text).performClick()
        app.waitForIdle()
    }

    /** Registers a new user through the service and returns its nickname and id. */
    fun register(password: String = "secret"): Pair<String, Int> = runBlocking {
        val nickname = "cook${++users}"
        api.registerUser(UserCredentials(nickname, password))
        nickname to api.loginUser(UserCredentials(nickname, password)).body()!!.user!!.id
    }

    /** A new user, logged in through the app's UserViewModel; returns its id. */
    fun logIn(): Int {
        val (nickname, id) = register()
        app.runOnUiThread { userViewModel.login(nickname, id) }
        return id
    }

    /** Adds a recipe through the service; tests that list a category keep that category to themselves. */
    fun addRecipe(userId: Int, title: String, categoryId: Int = 2, ingredients: String = "[]", steps: String = "[]") =
        runBlocking {
            val text = "text/plain".toMediaType()
            api.addRecipe(
                title.toRequestBody(text), "Описание $title".toRequestBody(text), "$categoryId".toRequestBody(text),
                "$userId".toRequestBody(text), ingredients.toRequestBody(text), steps.toRequestBody(text),
                MultipartBody.Part.createFormData("image", "a.png", byteArrayOf(1, 2).toRequestBody("image/png".toMediaType()))
            ).body()!!.id
        }
}
