/*
 * Robolectric tests of the add-customer screen, which lists one row per verification document of
 * the selected customer. The tests pick customers by email, upload a library photo for a row, and
 * clear the pending camera state when a capture is cancelled. open() waits for the first
 * customer's two rows. tap() clicks a button in a row and returns the intent started for a result,
 * which the tests answer with receiveResult.
 */
package com.calsatec.clevvermailadmin.activities.customer

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import com.calsatec.clevvermailadmin.AppTest
import com.calsatec.clevvermailadmin.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AddCustomerActivityTest : AppTest() {

    private lateinit var a: AddCustomerActivity

    private fun open() {
        a = Robolectric.buildActivity(AddCustomerActivity::class.java).setup().get()
        // The first customer has two document rows, so the list is bound once two children exist.
        assertTrue(idleUntil { a.binding.recyclerView.childCount == 2 })
    }

    private fun text() = screenText(a.binding.root)

    private fun tap(row: Int, button: Int): Intent {
        a.binding.recyclerView.getChildAt(row).findViewById<View>(button)!!.performClick()
        // Reading the next started activity for result removes it from the queue, so each tap
        // reads only its own intent.
        return shadowOf(a).nextStartedActivityForResult.intent
    }

    @Test
    fun opensWithFirstCustomerAndPicksOthersByEmail() {
        open()
        assertEquals("Weber Design, anna.weber@example.com", a.binding.buttonCustomer.text)
        assertTrue(text().contains("Passport\nNo document on file"))
        assertTrue(text().contains("Proof of address"))
        fun pick(i: Int) {
            a.binding.buttonCustomer.performClick()
            shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).clickOnItem(i)
        }
        // The third customer in the dialog has no documents, so the empty-state text appears and
        // the adapter holds no rows.
        pick(2)
        assertTrue(idleUntil { a.binding.textNoItem.visibility == View.VISIBLE })
        assertEquals("lea.braun@example.com", a.selectedCustomer!!.email)
        assertEquals(0, a.binding.recyclerView.adapter!!.itemCount)
        // The second customer has only a proof of address.
        pick(1)
        assertTrue(idleUntil { a.binding.recyclerView.childCount == 1 })
        assertEquals(View.GONE, a.binding.textNoItem.visibility)
        assertTrue(text().contains("Proof of address"))
        assertFalse(text().contains("Passport"))
    }

    @Test
    fun libraryPhotoUploadsAndShowsDocumentOnFile() {
        open()
        val picker = tap(1, R.id.buttonLibrary)
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        val photo = File.createTempFile("bill", ".jpg").apply { writeText("jpeg") }
        // Answers the picker with a file uri, as a gallery pick returns.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        assertTrue(idleUntil { text().contains("On file: ${photo.name}") })
        val case = stub.adhoc.customers[0].list_verification_cases[1]
        // The stub keeps the uploaded bytes under the case's file_path, so the photo's content
        // arrived unchanged.
        assertEquals("jpeg", String(stub.files[case.file_path]!!))
        // The other row gains no file.
        assertNull(stub.adhoc.customers[0].list_verification_cases[0].file_name)
        // After the upload, no task name is left pending.
        assertNull(a.baseTaskName)
    }

    @Test
    fun cancelledCameraDropsPendingUpload() {
        open()
        val camera = tap(0, R.id.buttonCamera)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The camera intent carries an output uri where the photo would be written.
        assertNotNull(camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT))
        assertEquals("passport", a.documentType)
        assertNotNull(a.imageFile)
        // A cancelled capture clears the image file, the task name and the document type, so no
        // upload stays pending.
        shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, null)
        assertNull(a.imageFile)
        assertNull(a.baseTaskName)
        assertNull(a.documentType)
    }
}
