/*
 * Robolectric tests that run a VolleyDownloadRequest through the shared BaseBusiness request queue
 * against the stub's in-memory file map. Each test checks either the bytes written to a temporary
 * file or the message in the alert dialog. The download helper starts a SplashActivity and queues
 * a POST to files/download. It then waits in idleUntil until one of the two callbacks has set the
 * outcome.
 */
package com.calsatec.clevvermailadmin.business.requests

import com.android.volley.Request
import com.calsatec.clevvermailadmin.AppTest
import com.calsatec.clevvermailadmin.activities.SplashActivity
import com.calsatec.clevvermailadmin.business.BaseBusiness
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VolleyDownloadRequestTest : AppTest() {

    /**
     * The outcome stays null until a callback runs, and idleUntil waits on exactly that. The
     * success callback passes on its flag and also asserts that the result equals the destination
     * path. The error callback reports false.
     */
    private fun download(params: Map<String, String>, dest: File): Boolean? {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var outcome: Boolean? = null
        BaseBusiness.requestQueue.add(VolleyDownloadRequest(activity, dest.path, Request.Method.POST,
            BaseBusiness.baseUrl + "files/download", params, { success, response ->
                if (success) assertEquals(dest.path, response!!.result)
                outcome = success
            }, { outcome = false }))
        idleUntil { outcome != null }
        return outcome
    }

    /**
     * Reads the latest alert dialog only, so call it right after the download whose error message
     * it checks.
     */
    private fun dialogMessage() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    @Test
    fun storedFileIsWrittenByteForByte() {
        // Negative and zero byte values would change under a text conversion of the body, so an
        // equal array shows a raw byte copy.
        val bytes = byteArrayOf(-119, 80, 78, 71, 0, 1, 2, -1)
        stub.files["uploads/1/scan.png"] = bytes
        val dest = File.createTempFile("download", ".png")
        assertEquals(true, download(mapOf("path" to "uploads/1/scan.png"), dest))
        assertArrayEquals(bytes, dest.readBytes())
    }

    @Test
    fun serverErrorsAreShownAndReportFailure() {
        val dest = File.createTempFile("download", ".png")
        // Three failures in turn: a missing path, an unknown path, and a stored but empty file.
        // Each must give false and leave its own message in the newest dialog.
        assertEquals(false, download(mapOf(), dest))
        assertEquals("path is required", dialogMessage())
        assertEquals(false, download(mapOf("path" to "uploads/9/none.png"), dest))
        assertEquals("File not found", dialogMessage())
        stub.files["uploads/1/empty.png"] = byteArrayOf()
        assertEquals(false, download(mapOf("path" to "uploads/1/empty.png"), dest))
        assertEquals("API Response empty data", dialogMessage())
        // None of the failed downloads may write to dest, so it keeps the zero length of a fresh
        // temporary file.
        assertTrue(dest.length() == 0L)
    }
}
