/*
 * Robolectric tests of the face watch, driven through ShadowFaceCamera. faceInView reports one
 * face or none to the listener the exam screen set, then lets a frame compose. The tests check the
 * status label, the warning banner and the violation dialog at the 30-second limit. The main clock
 * is stopped so that time moves only when advanced.
 */
package com.example

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.example.stubs.ShadowFaceCamera
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FaceWatchTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val banner = "PERINGATAN: Wajah tidak terdeteksi! Harap tetap menatap layar ujian."
    private val dialogTitle = "Peringatan: Tidak Menghadap Layar!"

    private fun faceInView(inView: Boolean) {
        // The listener is called on the UI thread; waitForIdle and one frame let the new state
        // reach the screen.
        rule.runOnUiThread { ShadowFaceCamera.setFaceInView(inView) }
        rule.waitForIdle()
        rule.mainClock.advanceTimeByFrame()
    }

    @Test
    fun noFaceForThirtySecondsOpensTheViolationDialog() {
        rule.startExam()
        faceInView(false)
        rule.onNodeWithText("Wajah ?").assertExists()
        rule.onNodeWithText(banner).assertExists()
        rule.mainClock.autoAdvance = false
        // 29 s without a face stays under the limit. Another 1.5 s passes 30, and the dialog then
        // replaces the banner.
        rule.mainClock.advanceTimeBy(29_000)
        rule.onNodeWithText(dialogTitle).assertDoesNotExist()
        rule.mainClock.advanceTimeBy(1_500)
        rule.onNodeWithText(dialogTitle).assertExists()
        rule.onNodeWithText(banner).assertDoesNotExist()
    }

    @Test
    fun faceBackBeforeThirtySecondsRaisesNothing() {
        rule.startExam()
        faceInView(false)
        rule.mainClock.autoAdvance = false
        // After 20 s away, a face resets the wait, so another 20 s, 40 s in all, raises no dialog.
        rule.mainClock.advanceTimeBy(20_000)
        faceInView(true)
        rule.onNodeWithText("Wajah OK").assertExists()
        rule.onNodeWithText(banner).assertDoesNotExist()
        rule.mainClock.advanceTimeBy(20_000)
        rule.onNodeWithText(dialogTitle).assertDoesNotExist()
    }
}
