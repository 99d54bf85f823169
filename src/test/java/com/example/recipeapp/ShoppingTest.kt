/*
 * Robolectric UI tests for the shopping-list screens that find Compose nodes by their visible
 * labels and check the outcome on the backend through `api`. Helper methods type, click and wait
 * for the UI to settle; each test then compares what the server holds with what the screen showed.
 */
package com.example.recipeapp

import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.example.recipeapp.model.ShoppingListItem
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShoppingTest : AppTestBase() {
    /**
     * Reads list names from the backend, blocking the test thread, so asserts check stored state
     * rather than the screen.
     */
    private fun names(userId: Int) = runBlocking { api.getShoppingLists(userId).map { it.name } }

    private fun addList(name: String) {
        app.onNodeWithText("Новый список").performTextInput(name)
        click("Добавить")
        // Excluding editable nodes keeps the wait from being met at once by the text field that
        // holds the typed name.
        app.waitUntil(5_000) { app.onAllNodes(hasText(name) and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun openMenuOf(name: String) {
        // The row's single clickable child opens its menu; `filterToOne` fails if there are none
        // or several.
        app.onNodeWithText(name).onChildren().filterToOne(hasClickAction()).performClick()
        app.waitForIdle()
    }

    @Test
    fun addsRenamesAndDeletesLists() {
        val userId = logIn()
        click("Покупки")
        addList("Продукты")
        addList("Хозтовары")
        // Clicking with an empty field must add nothing; the next assert expects exactly two
        // lists.
        click("Добавить")
        assertEquals(listOf("Продукты", "Хозтовары"), names(userId))
        openMenuOf("Продукты")
        click("Edit")
        // Matching on editability picks the edit field, not the row label with the same text.
        app.onNode(hasSetTextAction() and hasText("Продукты")).performTextReplacement("На неделю")
        click("Сохранить")
        waitFor("На неделю")
        openMenuOf("Хозтовары")
        click("Delete")
        waitFor("Хозтовары", present = false)
        assertEquals(listOf("На неделю"), names(userId))
    }

    @Test
    fun guestIsAskedToLogIn() {
        click("Покупки")
        waitFor("Войдите в аккаунт, чтобы вести списки покупок")
    }

    @Test
    fun addsTicksAndDeletesItemsOfAList() {
        val userId = logIn()
        runBlocking { api.addShoppingList(ShoppingListItem(null, "Дача", null, userId)) }
        // `single()` requires exactly one list for this user.
        val listId = runBlocking { api.getShoppingLists(userId).single().ShoppingListsId!! }
        click("Покупки")
        click("Дача")
        listOf("Хлеб", "Молоко", "Сыр").forEach {
            app.onNodeWithText("Yeni Malzeme Ekle").performTextInput(it)
            app.onNodeWithText("Yeni Malzeme Ekle").performImeAction()
            waitFor(it)
        }
        val top = { name: String -> app.onNodeWithText(name).getUnclippedBoundsInRoot().top }
        // Items added later are expected on top: "Сыр" was added last.
        assertTrue(top("Сыр") < top("Хлеб"))
        app.onAllNodes(isToggleable())[0].performClick()
        // Ticking the top item ("Сыр") should move it below unticked ones.
        app.waitUntil(5_000) { top("Сыр") > top("Хлеб") }
        app.onAllNodes(isToggleable())[2].assertIsOn()
        app.onNodeWithContentDescription("Удалить Молоко").performClick()
        waitFor("Молоко", present = false)
        val list = runBlocking { api.getShoppingListById(listId) }
        // After deleting "Молоко", two items remain and one ("Сыр") is purchased.
        assertEquals(2 to 1, list.totalIngredients to list.purchasedIngredients)
    }
}
