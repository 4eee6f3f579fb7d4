/*
 * Asks for every permission the manifest lists as soon as it opens, and once the answer comes
 * back, granted or denied, moves on to the incoming list.
 */
package com.calsatec.clevvermailadmin.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.calsatec.clevvermailadmin.utils.DeviceUtil

class SplashActivity : AppCompatActivity() {

    companion object {
        const val REQUEST_PERMISSIONS = 100
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityCompat.requestPermissions(this, DeviceUtil.getPermissionInManifest(this), REQUEST_PERMISSIONS)
    }

    /**
     * The incoming list opens once the permissions are answered, granted or not.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the answer to its own request moves on, and finish takes the splash off the back
        // stack, so Back from the incoming list does not return here.
        if (requestCode == REQUEST_PERMISSIONS) {
            startActivity(Intent(this, ListIncomingItemsActivity::class.java))
            finish()
        }
    }
}
