/*
 * Robolectric tests of the start screen: its contents, and the camera gate between the start
 * button and the exam. answerCameraRequest walks the path without a granted permission. It presses
 * start, checks for the dialog, presses the dialog's button, then feeds the recorded request back
 * to the activity as granted or denied. The exam screen is recognised by the presence of "Sekolah
 * Contoh".
 */
package com.example

import android.Manifest
import android.content.pm.PackageManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertArrayEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun homeScreenShowsTitleVersionNotesAndStartButton() {
        rule.onNodeWithText("Exam Browser").assertExists()
        rule.onNodeWithText("Versi 1.2 (Fitur & Keamanan Terbaru)").assertExists()
        // Each note is matched by its opening words with substring=true, so changes later in a
        // note's wording leave this test passing.
        for (note in listOf("1. Aplikasi", "2. Aplikasi", "3. Jika", "4. Laporkan", "5. 30 DETIK", "6. JANGAN", "Privasi Keamanan:")) {
            rule.onNodeWithText(note, substring = true).assertExists()
        }
        rule.onNodeWithText("MULAI UJIAN").assertExists()
    }

    /** Presses MULAI UJIAN without the permission, then answers the request that the dialog's button makes. */
    private fun answerCameraRequest(granted: Boolean) {
        rule.onNodeWithText("MULAI UJIAN").performScrollTo().performClick()
        rule.onNodeWithText("Sekolah Contoh").assertDoesNotExist()
        rule.onNodeWithText("Izin Kamera Wajib").assertExists()
        rule.onNodeWithText("Berikan Izin").performClick()
        // Robolectric records the request the launcher made. Its request code is passed back
        // unchanged so that the result reaches that launcher's callback.
        val request = shadowOf(rule.activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
        // Granting in the shadow as well makes the permission state agree with the granted result
        // that is delivered.
        if (granted) shadowOf(rule.activity.application).grantPermissions(Manifest.permission.CAMERA)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        rule.runOnUiThread {
            rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        }
        rule.waitForIdle()
    }

    @Test
    fun refusedCameraStartsNoExamAndTheGateStays() {
        answerCameraRequest(granted = false)
        // A denial changes neither flag, so the exam has not started and the dialog is still
        // shown.
        rule.onNodeWithText("Sekolah Contoh").assertDoesNotExist()
        rule.onNodeWithText("Izin Kamera Wajib").assertExists()
    }

    @Test
    fun grantedCameraStartsTheExam() {
        answerCameraRequest(granted = true)
        rule.onNodeWithText("Sekolah Contoh").assertExists()
        rule.onNodeWithText("Izin Kamera Wajib").assertDoesNotExist()
    }
}
