/*
 * Checks the screen shown at launch: every category name the stub server serves appears, and each
 * BottomNavScreen entry's title is displayed.
 */
package com.example.recipeapp

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import com.example.recipeapp.ui.BottomNavScreen
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL_SCREEN)
class AppStartTest : AppTestBase() {
    @Test
    fun startsOnTheServersCategoriesWithTheFourTabs() {
        StubServer.CATEGORIES.forEach { waitFor(it) }
        BottomNavScreen.entries.forEach { app.onNodeWithText(it.title).assertIsDisplayed() }
    }
}
