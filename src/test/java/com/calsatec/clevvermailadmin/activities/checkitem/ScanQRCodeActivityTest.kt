/*
 * Robolectric test of the QR scanner screen. Creating the preview surface asks for the camera
 * permission but opens no camera. Granting the permission opens the back-facing camera on the
 * surface that already exists. The first detected code then ends the activity with that value and
 * the caller's extras. The detector's processor is reached by reflection so that detections can be
 * fed to it directly.
 */
package com.calsatec.clevvermailadmin.activities.checkitem

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.util.SparseArray
import android.view.SurfaceView
import com.calsatec.clevvermailadmin.R
import com.calsatec.clevvermailadmin.activities.SplashActivity
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

@RunWith(RobolectricTestRunner::class)
class ScanQRCodeActivityTest {

    @Test
    fun surfaceAsksForPermissionsThenFirstCodeIsReturnedWithCallerExtras() {
        val intent = Intent().putExtra("caller", "envelope 7")
        val activity = Robolectric.buildActivity(ScanQRCodeActivity::class.java, intent).setup().get()
        // Remembers the last opened camera, to show that the surface alone opens none.
        val cameraBefore = ShadowCamera.getLastOpenedCameraId()
        val preview = activity.findViewById<SurfaceView>(R.id.mCameraPreview)
        val holder = shadowOf(preview).fakeSurfaceHolder
        // Fires surfaceCreated by hand, as the system would once the surface exists.
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(SplashActivity.REQUEST_PERMISSIONS, asked.requestCode)
        assertTrue(Manifest.permission.CAMERA in asked.requestedPermissions)
        assertEquals(cameraBefore, ShadowCamera.getLastOpenedCameraId())
        // granting the camera starts it on the surface already there
        for (facing in 1 downTo 0) ShadowCamera.addCameraInfo(1 - facing, Camera.CameraInfo().also { it.facing = facing })
        // The grant is recorded on the application as well, so permission checks pass after the
        // callback below.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0))
        assertEquals(1, ShadowCamera.getLastOpenedCameraId())

        // Reads the activity's private detector field by reflection.
        val detector = activity.javaClass.getDeclaredField("mBarcodeDetector").apply { isAccessible = true }.get(activity)
        // Detector holds its processor in a private field. The first field of type
        // Detector.Processor is taken as that processor.
        val processor = Detector::class.java.declaredFields.first { it.type == Detector.Processor::class.java }
            .apply { isAccessible = true }.get(detector) as Detector.Processor<Barcode>
        // An empty set of detections leaves the activity running.
        processor.receiveDetections(Detector.Detections(SparseArray(), null, true))
        assertFalse(activity.isFinishing)

        val codes = SparseArray<Barcode>()
        // Two codes are stored under keys 0 and 1. The result must be the one under key 0.
        codes.put(0, Barcode().apply { displayValue = "QR-1" })
        codes.put(1, Barcode().apply { displayValue = "QR-2" })
        processor.receiveDetections(Detector.Detections(codes, null, true))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals("QR-1", result.getStringExtra(ScanQRCodeActivity.EXTRA_QR_RESULT))
        // The caller's extra from the starting intent comes back in the result.
        assertEquals("envelope 7", result.getStringExtra("caller"))
    }
}
