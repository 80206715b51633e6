/*
 * Robolectric tests of the exam screen: the loaded page and its WebView settings, then the
 * screen-off violation with its alarm, countdown and closing. Each test starts the exam through
 * startExam. Screen-off is simulated by broadcasting ACTION_SCREEN_OFF and then stopping the main
 * clock's automatic advance, so the countdown moves only when a test advances it. The last test
 * installs a SecurityManager to catch the process exit at the end of the countdown.
 */
package com.example

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExamScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Depth-first search that returns the first WebView met in the view tree, or null when there
     * is none.
     */
    private fun View.findWebView(): WebView? =
        this as? WebView ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findWebView() } }

    /**
     * The broadcast goes out on the UI thread, and waitForIdle lets the app react before the clock
     * is frozen; one frame then lets the dialog compose. After this the test owns time, and
     * countdown seconds pass only through advanceTimeBy.
     */
    private fun turnScreenOff() {
        rule.runOnUiThread { rule.activity.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF)) }
        rule.waitForIdle()
        rule.mainClock.autoAdvance = false
        rule.mainClock.advanceTimeByFrame()
    }

    /**
     * Volume 2 is set before the exam starts, so the tests can tell the raised alarm level from
     * the level that must be restored.
     */
    private fun startExamAtAlarmVolumeTwoAndTurnScreenOff(): AudioManager {
        val audio = rule.activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0)
        rule.startExam()
        turnScreenOff()
        return audio
    }

    @Test
    fun examPageLoadsWithJavaScriptAndKeepsTheScreenOn() {
        rule.startExam()
        val webView = rule.activity.window.decorView.findWebView()!!
        assertEquals("https://sekolah-contoh.example/ujian/siswa.php", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled)
        assertTrue(rule.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
    }

    @Test
    fun screenOffOpensTheViolationDialog() {
        rule.startExam()
        turnScreenOff()
        rule.onNodeWithText("mematikan layar saat ujian berlangsung", substring = true).assertExists()
        rule.onNodeWithText("Peringatan Kecurangan!").assertExists()
    }

    @Test
    fun alarmSoundsAtFullVolumeWhileCountingDownUntilClosed() {
        val audio = startExamAtAlarmVolumeTwoAndTurnScreenOff()
        // Five seconds into a countdown that starts at 30, the text reads 25.
        rule.mainClock.advanceTimeBy(5_000)
        rule.onNodeWithText("dalam 25 detik", substring = true).assertExists()
        // While the dialog is up, the alarm stream is at its maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM))
        rule.onNodeWithText("Kembali ke Ujian").performClick()
        // One more second gives the dialog time to close before the closing and the volume restore
        // are checked.
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNodeWithText("Peringatan Kecurangan!").assertDoesNotExist()
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM))
        // The next violation counts down from 30 again.
        turnScreenOff()
        rule.onNodeWithText("dalam 30 detik", substring = true).assertExists()
    }

    /** Turns System.exit into a recorded call, with the alarm volume at that moment, so that the test JVM lives on. */
    private class ExitRecorder(private val audio: AudioManager) : SecurityManager() {
        /**
         * Both stay null until checkExit runs, so a null status means the process never tried to
         * exit.
         */
        var status: Int? = null
        var alarmVolume: Int? = null

        /**
         * Throwing stops System.exit from ending the test JVM. The volume is read at this moment
         * to show it was restored before the exit.
         */
        override fun checkExit(status: Int) {
            this.status = status
            alarmVolume = audio.getStreamVolume(AudioManager.STREAM_ALARM)
            throw SecurityException("exit $status")
        }

        /**
         * The permission checks are empty so that installing this manager blocks nothing but the
         * exit.
         */
        override fun checkPermission(perm: java.security.Permission?) {}

        override fun checkPermission(perm: java.security.Permission?, context: Any?) {}
    }

    @Suppress("DEPRECATION")
    @Test
    fun countdownEndClosesTheAppAndExitsTheProcessWithTheAlarmVolumeRestored() {
        val audio = startExamAtAlarmVolumeTwoAndTurnScreenOff()
        val recorder = ExitRecorder(audio)
        System.setSecurityManager(recorder)
        try {
            // 31 seconds covers the 30-second countdown with a margin. The manager is removed in
            // finally so that a failure does not leave exits blocked for later tests.
            rule.mainClock.advanceTimeBy(31_000)
        } finally {
            System.setSecurityManager(null)
        }
        // Status 0, the alarm back at 2 when the exit happened, and the activity finishing
        // together show the whole shutdown.
        assertEquals(0, recorder.status)
        assertEquals(2, recorder.alarmVolume)
        assertTrue(rule.activity.isFinishing)
    }
}
