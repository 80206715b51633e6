/*
 * Shared set-up for tests that need the exam screen. startExam is an extension on the rule type
 * named by AppRule, so every test class's compose rule can call it.
 */
package com.example

import android.Manifest
import android.hardware.Camera
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.rules.ActivityScenarioRule
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** Gives the device a front camera, grants CAMERA and presses MULAI UJIAN, as a student would. */
@Suppress("DEPRECATION")
fun AppRule.startExam() {
    // The front camera must exist before the exam screen composes so that the face watch finds one
    // to open. Granting first makes the press skip the dialog, and the last line confirms that the
    // exam screen replaced the start screen.
    ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
    shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
    onNodeWithText("MULAI UJIAN").performScrollTo().performClick()
    onNodeWithText("Sekolah Contoh").assertExists()
}
