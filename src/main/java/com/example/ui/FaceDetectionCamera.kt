package com.example.ui

import android.graphics.SurfaceTexture
import android.hardware.Camera
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState

/**
 * Watches for a face with the front camera's own on-device face detection while in composition,
 * and reports whether at least one face is in view. The preview goes into a SurfaceTexture owned
 * here, so no view is needed.
 */
@Suppress("DEPRECATION")
@Composable
fun FaceDetectionCamera(onFaceStatusChanged: (Boolean) -> Unit) {
    val onStatus by rememberUpdatedState(onFaceStatusChanged)
    DisposableEffect(Unit) {
        val info = Camera.CameraInfo()
        val frontId = (0 until Camera.getNumberOfCameras()).firstOrNull {
            Camera.getCameraInfo(it, info)
            info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
        }
        val texture = SurfaceTexture(0)
        // The camera may be missing or held by another app; then no face status is reported.
        val camera = frontId?.let { id -> runCatching { Camera.open(id) }.getOrNull() }
        camera?.apply {
            setPreviewTexture(texture)
            setFaceDetectionListener { faces, _ -> onStatus(faces.isNotEmpty()) }
            startPreview()
            startFaceDetection()
        }
        onDispose {
            camera?.apply {
                setFaceDetectionListener(null)
                stopFaceDetection()
                stopPreview()
                release()
            }
            texture.release()
        }
    }
}
