/*
 * The start command's launcher. Robolectric stands in for an Android device here: this starts the
 * stub server, points the app's base URL setting at it, launches MainActivity as the launcher
 * would, and writes a picture of the first screen to target/start-screen.png. It is run by name
 * (see README.md), not with the tests.
 */
package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.example.recipeapp.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w393dp-h851dp-xhdpi")
class StartApp {
    init {
        System.setProperty("recipeapp.baseUrl", StubServer().start())
    }

    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        app.waitUntil(10_000) { app.onAllNodesWithText(StubServer.CATEGORIES[0]).fetchSemanticsNodes().isNotEmpty() }
        app.waitForIdle()
        val view = app.activity.window.decorView
        val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(picture))
        val file = File("target/start-screen.png").absoluteFile
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("First screen: $file")
    }
}
