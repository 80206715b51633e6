// Stand-in for the phone's front camera, which these machines lack: a Robolectric shadow of
// android.hardware.Camera, registered in src/test/resources/robolectric.properties. Robolectric's
// ShadowCamera opens, previews and releases; this one also keeps the face-detection listener that
// the app sets, so that a run can say whether a face is in view. It is compiled with the tests only.
package com.example.stubs

import android.hardware.Camera
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera

@Suppress("DEPRECATION")
@Implements(Camera::class)
class ShadowFaceCamera : ShadowCamera() {
    @RealObject
    private lateinit var camera: Camera
    private var listener: Camera.FaceDetectionListener? = null

    @Implementation
    protected fun setFaceDetectionListener(listener: Camera.FaceDetectionListener?) {
        this.listener = listener
        watched = this
    }

    companion object {
        private var watched: ShadowFaceCamera? = null

        /** Tells the listener of the camera that set one last that one face, or none, is in view. */
        fun setFaceInView(inView: Boolean) {
            val shadow = watched ?: return
            shadow.listener?.onFaceDetection(if (inView) arrayOf(Camera.Face()) else emptyArray(), shadow.camera)
        }
    }
}
