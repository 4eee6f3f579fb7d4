/*
 * Scans a QR code with the back camera and hands the first decoded value back to the calling
 * activity. onCreate builds a detector limited to QR codes and a camera source that feeds it
 * frames. The preview surface's callbacks start and stop that source. When camera permission is
 * missing at surface creation, the start is deferred to onRequestPermissionsResult. The detector's
 * processor takes the first batch that has any code, posts the camera release to the main thread,
 * stores the value in the activity's own intent and finishes with RESULT_OK.
 */
package com.calsatec.clevvermailadmin.activities.checkitem

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.calsatec.clevvermailadmin.R
import com.calsatec.clevvermailadmin.activities.SplashActivity
import com.calsatec.clevvermailadmin.databinding.ActivityScanQrcodeBinding
import com.calsatec.clevvermailadmin.utils.DeviceUtil
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import java.io.IOException

class ScanQRCodeActivity : AppCompatActivity() {

    companion object {
        /**
         * Key under which the decoded QR text is returned in the result Intent.
         */
        const val EXTRA_QR_RESULT = "com.calsatec.clevvermailadmin.extras.EXTRA_QR_RESULT"
    }

    /**
     * Both fields are assigned in onCreate before any callback is registered, so the callbacks
     * below dereference them with !!.
     */
    private var mBarcodeDetector: BarcodeDetector? = null
    private var mCameraSource: CameraSource? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val binding = ActivityScanQrcodeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Restricting formats to QR_CODE means other barcode types on screen are never reported to
        // the processor.
        mBarcodeDetector = BarcodeDetector.Builder(this)
            .setBarcodeFormats(Barcode.QR_CODE)
            .build()
        // The camera source streams back-camera frames into the detector, so detections arrive
        // through the processor set further down.
        mCameraSource = CameraSource.Builder(this, mBarcodeDetector)
            .setFacing(CameraSource.CAMERA_FACING_BACK)
            .setAutoFocusEnabled(true)
            .build()

        binding.mCameraPreview.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceChanged(
                surfaceHolder: SurfaceHolder, format: Int,
                width: Int, height: Int
            ) {

            }

            override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                // Without camera permission this asks for every permission in the manifest and
                // returns without starting; onRequestPermissionsResult starts the camera once it
                // is granted.
                if (ContextCompat.checkSelfPermission(
                        this@ScanQRCodeActivity,
                        Manifest.permission.CAMERA
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(
                        this@ScanQRCodeActivity, DeviceUtil.getPermissionInManifest(this@ScanQRCodeActivity),
                        SplashActivity.REQUEST_PERMISSIONS
                    )
                    return
                }
                try {
                    // Binds the camera output to the preview surface; an IOException is only
                    // printed and leaves the preview blank.
                    mCameraSource!!.start(binding.mCameraPreview.holder)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
                // Stopping here releases the camera while the surface is gone; surfaceCreated
                // starts it again when the surface returns.
                mCameraSource!!.stop()
            }
        })

        mBarcodeDetector!!.setProcessor(object : Detector.Processor<Barcode> {
            override fun release() {}
            // Runs for each processed frame, and frames with no codes are ignored.
            override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                val barcodes: SparseArray<Barcode> = detections.detectedItems
                if (barcodes.size() != 0) {
                    Handler(Looper.getMainLooper()).post { mCameraSource!!.release() }
                    // Only the first detected item is used, even if one frame holds several QR
                    // codes.
                    val qrCode = barcodes.valueAt(0).displayValue
                    // The result reuses the launch intent, so any extras the caller passed in come
                    // back alongside the QR value.
                    intent.putExtra(EXTRA_QR_RESULT, qrCode)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        })
    }

    /**
     * The request code and grant array are not inspected; camera permission is checked again
     * directly. The surface is looked up by id because the binding is local to onCreate.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                mCameraSource!!.start(findViewById<SurfaceView>(R.id.mCameraPreview).holder)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }
}
