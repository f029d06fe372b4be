/*
 * Launches MainActivity under Robolectric, waits for the view model's loading flag to clear, steps
 * Compose's test clock past the splash, then draws the window into a PNG. The catalogue rule, with
 * order 0, wraps the compose rule, so its folder is filled before the activity starts.
 */
package com.dorbevia.tv

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as a user would, outside the test suite: the stand-in server serves the catalogue
 * folder given by -Dcatalogue (stubs/sample when none is given), MainActivity opens on a 1080p TV
 * screen, and once the catalogue has loaded and the splash has played the screen is saved as
 * target/screen.png.
 *
 *     mvn test -Dtest=StartApp -Dcatalogue=stubs/sample
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
class StartApp {
    @get:Rule(order = 0)
    val catalogue = CatalogueRule { folder, _ ->
        File(System.getProperty("catalogue") ?: "stubs/sample").copyRecursively(folder, overwrite = true)
    }

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        app.waitUntil(10_000) { !app.activity.viewModel.isLoading.value }
        // mainClock is virtual: time advances in steps up to 10,000 ms until no node shows the
        // splash tagline, and the call fails if it still shows by then.
        app.mainClock.advanceTimeUntil(10_000) { app.onAllNodesWithText("Your #1 Live TV Experience").fetchSemanticsNodes().isEmpty() }
        app.waitForIdle()
        val screen = app.activity.window.decorView
        // At xhdpi, 2 px per dp, the 960 by 540 dp screen gives a 1920 by 1080 bitmap.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        app.runOnUiThread { screen.draw(Canvas(bitmap)) }
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${File("target/screen.png").absolutePath}")
    }
}
