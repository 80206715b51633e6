// The app's start on these machines, which have no phone or emulator: Robolectric hosts the app.
// It gives the device a front camera (see ShadowFaceCamera), launches MainActivity as a launcher
// would, prints the texts and buttons of the screen's semantics tree and saves a picture of the
// screen as target/screen.png. Run it with the README's start command; it checks nothing.
package com.example.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Camera
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import com.example.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    init {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
    }

    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        app.waitForIdle()
        println(app.onRoot().printToString(maxDepth = Int.MAX_VALUE))
        app.runOnUiThread {
            val screen = app.activity.window.decorView
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screen saved as target/screen.png")
    }
}
