/*
 * Takes the splash screen through its permission request by granting whatever it asked for. It
 * then builds the incoming list screen from the intent the splash started, waits until the list
 * has items, and prints the stub server, the granted permissions and the screen's visible text.
 */
package com.calsatec.clevvermailadmin

import com.calsatec.clevvermailadmin.activities.ListIncomingItemsActivity
import com.calsatec.clevvermailadmin.activities.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The start example (README): launches the app as Android would, against the stub server, and
 * prints what the incoming screen of a common phone shows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class StartExample : AppTest() {

    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val asked = shadowOf(splash).lastRequestedPermission
        shadowOf(splash).grantPermissions(*asked.requestedPermissions)
        shadowOf(splash).nextStartedActivity // the permission request
        // An IntArray starts as zeros, and 0 is PERMISSION_GRANTED, so every permission reads as
        // granted.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        val incoming = Robolectric.buildActivity(ListIncomingItemsActivity::class.java, shadowOf(splash).nextStartedActivity)
            .setup().get()
        // Without this wait, the screen would print before the stub server's answer fills the
        // list.
        idleUntil { (incoming.binding.recyclerView.adapter?.itemCount ?: 0) > 0 }
        println("Stub server: ${stub.url}\nPermissions granted: ${asked.requestedPermissions.joinToString()}")
        println("== ${incoming.title} ==\n" + screenText(incoming.window.decorView))
    }
}
