/*
 * UI tests of the user's own recipes: the paged list with confirmed deletion, and the form for
 * adding and editing. titles reads the service directly, so checks do not depend on the screen.
 * chooseCategory opens the category dropdown and picks a name. pickPicture answers the app's image
 * request itself with a file from the cache. save presses the icon labelled Сохранить.
 */
package com.example.recipeapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.width
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL_SCREEN)
class MyRecipesTest : AppTestBase() {
    private fun openMyRecipes() {
        click("Профиль")
        click("Мои рецепты")
    }

    /**
     * Returns titles in the order the service gives them.
     */
    private fun titles(userId: Int) = runBlocking { api.getRecipesByUser(userId).body()!!.map { it.title } }

    private fun chooseCategory(name: String) {
        click("Категория")
        click(name)
    }

    private fun pickPicture() {
        click("Выбрать изображение")
        // Three arbitrary bytes in the cache directory serve as the picture.
        val file = File(app.activity.cacheDir, "picture.png").apply { writeBytes(byteArrayOf(7, 8, 9)) }
        val shadow = shadowOf(app.activity)
        // Takes the request that the click above started, so it must follow that click.
        val request = shadow.nextStartedActivityForResult
        // Delivered on the UI thread as RESULT_OK with the file's URI, the way a picker returns
        // its choice.
        app.runOnUiThread { shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file))) }
        app.waitForIdle()
    }

    private fun save() {
        // Found by content description, since the save control is an icon and the base click finds
        // only text.
        app.onNodeWithContentDescription("Сохранить").performClick()
        app.waitForIdle()
    }

    @Test
    fun listsTenAPageAndDeletesAfterAsking() {
        val userId = logIn()
        (1..11).forEach { addRecipe(userId, "Мой $it") }
        // A recipe by another user must not show in this list.
        addRecipe(register().second, "Чужой")
        openMyRecipes()
        waitFor("Мой 10")
        app.onNodeWithText("Мой 11").assertDoesNotExist()
        app.onNodeWithText("Чужой").assertDoesNotExist()
        // Index 0 is the first card, Мой 1.
        app.onAllNodesWithContentDescription("Удалить")[0].performClick()
        waitFor("Удалить рецепт")
        click("Удалить")
        waitFor("Рецепт удален")
        // With Мой 1 gone, Мой 11 moves up onto the first page.
        waitFor("Мой 11")
        app.onNodeWithText("Мой 1").assertDoesNotExist()
        assertEquals((2..11).map { "Мой $it" }, titles(userId))
    }

    @Test
    fun cancellingTheQuestionDeletesNothingAndAFailedDeleteSaysSo() {
        val userId = logIn()
        val id = addRecipe(userId, "Хрупкий")
        addRecipe(userId, "Второй")
        openMyRecipes()
        waitFor("Хрупкий")
        app.onAllNodesWithContentDescription("Удалить")[0].performClick()
        click("Отмена")
        // Cancelling leaves both recipes on the server.
        assertEquals(listOf("Хрупкий", "Второй"), titles(userId))
        // Deleted through the service behind the app's back, so the app's own delete fails and the
        // card stays.
        runBlocking { api.deleteRecipe(id) }
        app.onAllNodesWithContentDescription("Удалить")[0].performClick()
        click("Удалить")
        waitFor("Ошибка при удалении")
        app.onNodeWithText("Хрупкий").assertExists()
    }

    @Test
    fun userWithoutRecipesIsToldSo() {
        logIn()
        openMyRecipes()
        waitFor("У вас нет рецептов")
    }

    @Test
    fun addsARecipeWithAPicture() {
        val userId = logIn()
        addRecipe(userId, "Старый")
        openMyRecipes()
        app.onNodeWithContentDescription("Добавить рецепт").performClick()
        waitFor("Название блюда")
        app.onNodeWithText("Название блюда").performTextInput("Новый")
        app.onNodeWithText("Описание").performTextInput("Вкусно")
        chooseCategory(StubServer.CATEGORIES[3])
        click("Добавить ингредиент")
        // Each ingredient field must be wider than a sixth of the screen; on the 400dp-wide
        // TALL_SCREEN, that means over about 67dp.
        val sixth = app.onRoot().getBoundsInRoot().width / 6
        listOf("Ингредиент", "Кол-во", "Ед.").forEach {
            assertTrue(it, app.onNodeWithText(it).getBoundsInRoot().width > sixth)
        }
        app.onNodeWithText("Ингредиент").performTextInput("Сахар")
        app.onNodeWithText("Кол-во").performTextInput("100")
        click("Ед.")
        // 500г is picked from the unit list, and the check below expects it as the unit unchanged.
        click("500г")
        click("Добавить шаг")
        app.onNodeWithText("Шаг 1").performTextInput("Смешать")
        pickPicture()
        save()
        waitFor("Старый")
        waitFor("Новый")
        // Category 4 is CATEGORIES[3]. single() fails if this category holds any other recipe, so
        // no other test may add to it.
        val added = runBlocking { api.getRecipesByCategory(4).body()!!.single() }
        val full = runBlocking { api.getFullRecipeById(added.id).body()!! }
        assertEquals("Сахар 100 500г", full.ingredients.joinToString { "${it.name} ${it.amount} ${it.unit}" })
        assertEquals(listOf("Смешать"), full.steps.map { it.description })
        // A non-null image URL shows the picture went along with the recipe.
        assertNotNull(full.imageUrl)
    }

    @Test
    fun anEmptyTitleSendsNothing() {
        val userId = logIn()
        openMyRecipes()
        app.onNodeWithContentDescription("Добавить рецепт").performClick()
        waitFor("Название блюда")
        app.onNodeWithText("Описание").performTextInput("Без названия")
        chooseCategory(StubServer.CATEGORIES[0])
        pickPicture()
        save()
        // The form stays open with the title missing, and the server holds no recipe for this
        // user.
        app.onNodeWithText("Название блюда").assertExists()
        assertEquals(emptyList<String>(), titles(userId))
    }

    @Test
    fun editsARecipeFilledFromTheServer() {
        val userId = logIn()
        val id = addRecipe(
            userId, "Каша", ingredients = """[{"name":"Крупа","amount":"1","unit":"1кг"}]""",
            steps = """["Варить","Подать"]"""
        )
        openMyRecipes()
        waitFor("Каша")
        app.onNodeWithContentDescription("Редактировать").performClick()
        waitFor("Варить")
        app.onNodeWithText("Крупа").assertExists()
        app.onNodeWithText("Варить").assertExists()
        app.onNodeWithText("Подать").assertExists()
        app.onNodeWithText("Каша").performTextReplacement("Каша с маслом")
        save()
        // With no category chosen on the form yet, the first save changes nothing on the server.
        assertEquals(listOf("Каша"), titles(userId))
        chooseCategory(StubServer.CATEGORIES[1])
        save()
        // The form closes once the save succeeds.
        waitFor("Название блюда", present = false)
        waitFor("Каша с маслом")
        val full = runBlocking { api.getFullRecipeById(id).body()!! }
        assertEquals("Каша с маслом", full.title)
        // Steps are numbered from 1 in the order of the JSON array they came from.
        assertEquals(listOf(1 to "Варить", 2 to "Подать"), full.steps.map { it.number to it.description })
        assertEquals(listOf("Крупа"), full.ingredients.map { it.name })
    }

    @Test
    fun editingWhileTheServerIsUnreachableOpensAnEmptyForm() {
        val userId = logIn()
        addRecipe(userId, "Недоступный")
        openMyRecipes()
        waitFor("Недоступный")
        // The shared stub server stops answering. finally restores it even if a wait fails, so
        // later tests in the sandbox can reach it.
        stubServer.reachable = false
        try {
            app.onNodeWithContentDescription("Редактировать").performClick()
            waitFor("Название блюда")
            // Gives the failing fetch time to end before the form is checked.
            Thread.sleep(1_000)
            app.waitForIdle()
        } finally {
            stubServer.reachable = true
        }
        // The form opened empty: the recipe's title was never filled in.
        app.onNodeWithText("Недоступный").assertDoesNotExist()
    }
}
