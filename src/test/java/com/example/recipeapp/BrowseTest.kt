/*
 * UI tests of browsing: category pages, recipe details, search, and favourites for logged-in users
 * and guests. Recipes are added through the service, and the index into StubServer.CATEGORIES is
 * one less than the categoryId used; for example, CATEGORIES[2] goes with categoryId 3. Tests that
 * list a category use one of their own, as addRecipe's rule asks.
 */
package com.example.recipeapp

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL_SCREEN)
class BrowseTest : AppTestBase() {
    @Test
    fun categoryListsItsRecipesTenAPageAndOpensTheirDetail() {
        val userId = logIn()
        (1..11).forEach { addRecipe(userId, "Суп $it", categoryId = 1) }
        // Eleven soups go to category 1, one more than a page holds. Плов goes to the default
        // category 2 and must not show among them.
        addRecipe(userId, "Плов")
        click(StubServer.CATEGORIES[0])
        // The first page ends at Суп 10.
        waitFor("Суп 10")
        app.onNodeWithText("Суп 11").assertDoesNotExist()
        app.onNodeWithText("Плов").assertDoesNotExist()
        // 2 is the second page's button.
        click("2")
        waitFor("Суп 11")
        // Text matching is exact by default, so Суп 1 does not match Суп 11, and its absence
        // proves the first page is gone.
        app.onNodeWithText("Суп 1").assertDoesNotExist()
        click("Суп 11")
        waitFor("Ингредиенты")
    }

    @Test
    fun categoryWithoutRecipesSaysSo() {
        // Relies on category index 5 having no recipes.
        click(StubServer.CATEGORIES[5])
        waitFor("Нет рецептов в этой категории")
    }

    @Test
    fun detailShowsAuthorDateIngredientsAndStepsInOrderAndGoesBack() {
        val userId = logIn()
        addRecipe(
            userId, "Блины", categoryId = 3,
            ingredients = """[{"name":"Мука","amount":"200","unit":"г"},{"name":"Молоко","amount":"1","unit":"л"}]""",
            steps = """["Смешать","Жарить"]"""
        )
        click(StubServer.CATEGORIES[2])
        click("Блины")
        waitFor("Шаг 1: Смешать")
        // The detail is expected to show today's date in dd.MM.yyyy form.
        val today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
        // Matched as a substring because register numbers each nickname: cook1, cook2 and so on.
        app.onNodeWithText("Автор: cook", substring = true).assertIsDisplayed()
        app.onNodeWithText("Дата содания: $today", substring = true).assertIsDisplayed()
        // Each ingredient shows as a bullet, name, dash, amount and unit, taken from the JSON
        // given above.
        app.onNodeWithText("• Мука — 200 г").assertIsDisplayed()
        app.onNodeWithText("• Молоко — 1 л").assertIsDisplayed()
        app.onNodeWithText("Шаг 2: Жарить").assertIsDisplayed()
        app.onNodeWithContentDescription("Назад").performClick()
        waitFor("Блины")
    }

    @Test
    fun searchShowsRecipesWhoseTitleContainsTheQueryInAnyCase() {
        val userId = logIn()
        addRecipe(userId, "Борщ украинский")
        addRecipe(userId, "Зелёный борщ")
        addRecipe(userId, "Пирог")
        // The upper-case query must match both titles, one at its start and one in its middle.
        app.onNodeWithText("Поиск рецептов").performTextInput("БОРЩ")
        waitFor("Зелёный борщ")
        app.onNodeWithText("Борщ украинский").assertIsDisplayed()
        app.onNodeWithText("Пирог").assertDoesNotExist()
        // The category list is hidden while search results show.
        app.onNodeWithText(StubServer.CATEGORIES[0]).assertDoesNotExist()
        click("Зелёный борщ")
        waitFor("Ингредиенты")
    }

    @Test
    fun searchMatchingNothingShowsNoCard() {
        addRecipe(register().second, "Компот")
        app.onNodeWithText("Поиск рецептов").performTextInput("Омлет")
        // A check for absence cannot wait for text to appear, so the test waits until the service
        // answers and the UI is idle before asserting.
        app.waitUntil(5_000) { runBlocking { api.getAllRecipes() }.isSuccessful }
        app.waitForIdle()
        app.onNodeWithText("Компот").assertDoesNotExist()
        app.onNodeWithText(StubServer.CATEGORIES[0]).assertDoesNotExist()
    }

    @Test
    fun loggedInUserAddsARecipeToFavourites() {
        val userId = logIn()
        addRecipe(userId, "Шарлотка", categoryId = 3)
        click(StubServer.CATEGORIES[2])
        click("Шарлотка")
        click("В избранное")
        waitFor("Добавлено")
        // After the message shows, the service is polled until the favourite arrives.
        app.waitUntil(5_000) { runBlocking { api.getFavorites(userId).body()!!.isNotEmpty() } }
        assertEquals("Шарлотка", runBlocking { api.getFavorites(userId).body()!!.single().title })
    }

    @Test
    fun guestSeesNoFavouriteButtonOnADetail() {
        // register without logIn leaves the app as a guest.
        addRecipe(register().second, "Морс", categoryId = 5)
        click(StubServer.CATEGORIES[4])
        click("Морс")
        waitFor("Войдите в аккаунт, чтобы добавить рецепт в избранное")
        app.onNodeWithText("В избранное").assertDoesNotExist()
    }

    @Test
    fun favouritesTabListsOpensAndRemovesFavourites() {
        val userId = logIn()
        val kept = addRecipe(userId, "Оливье")
        val removed = addRecipe(userId, "Винегрет")
        runBlocking {
            api.addToFavorites(userId, kept)
            api.addToFavorites(userId, removed)
        }
        click("Избранное")
        waitFor("Оливье")
        // The test expects the second button to belong to Винегрет, the later favourite.
        app.onAllNodesWithContentDescription("Убрать из избранного")[1].performClick()
        waitFor("Винегрет", present = false)
        app.onNodeWithText("Оливье").assertIsDisplayed()
        // Only the kept recipe's id remains on the server.
        assertEquals(listOf(kept), runBlocking { api.getFavorites(userId).body()!!.map { it.recipeId } })
        click("Оливье")
        waitFor("Ингредиенты")
    }

    @Test
    fun guestIsAskedToLogInOnTheFavouritesTab() {
        click("Избранное")
        waitFor("Войдите в аккаунт, чтобы видеть избранное")
    }
}
