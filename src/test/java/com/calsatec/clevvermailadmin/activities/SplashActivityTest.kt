/*
 * Robolectric test of the splash screen. It checks that the screen requests the internet, camera
 * and storage permissions under REQUEST_PERMISSIONS and starts nothing but the system request
 * before an answer. Once answered, the splash finishes and opens the incoming list, which shows
 * the first stub location's name.
 */
package com.calsatec.clevvermailadmin.activities

import android.Manifest
import android.content.pm.PackageManager
import com.calsatec.clevvermailadmin.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest : AppTest() {

    @Test
    fun asksForTheManifestPermissionsThenOpensTheIncomingList() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val asked = shadowOf(splash).lastRequestedPermission
        assertEquals(SplashActivity.REQUEST_PERMISSIONS, asked.requestCode)
        assertEquals(listOf(Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE),
            asked.requestedPermissions.toList())
        // Nothing but the permission request opens before the answer.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).nextStartedActivity.action)
        // Reading nextStartedActivity removed the request, and nothing else is queued behind it.
        assertNull(shadowOf(splash).peekNextStartedActivity())

        // IntArray(3) holds three zeros, and each 0 is PERMISSION_GRANTED, so all three
        // permissions count as granted.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(3))
        assertTrue(splash.isFinishing)
        // The intent the splash started is used to build the list activity, so its extras reach
        // the list.
        val incoming = Robolectric.buildActivity(ListIncomingItemsActivity::class.java, shadowOf(splash).nextStartedActivity)
            .setup().get()
        assertTrue(idleUntil { incoming.locationButton?.text == stub.locations[0].location_name })
    }
}
