/*
 * Provides the picked-document provider and an upload helper, and tests that UploadFilesActivity
 * uploads a picked file and returns both paths. PickedDocument answers content uris as a document
 * picker does, giving the file's name only through a query. upload() opens the activity with a
 * given intent, picks a uri through ACTION_GET_CONTENT and waits until the activity finishes. The
 * test checks that the stub stored the file's bytes under the returned server path and that the
 * local path extra is the same file.
 */
package com.calsatec.clevvermailadmin.activities.todo

import android.app.Activity.RESULT_OK
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import com.calsatec.clevvermailadmin.AppTest
import com.calsatec.clevvermailadmin.business.requests.UploadFileRequest
import com.calsatec.clevvermailadmin.constants.ScanType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A document provider as pickers answer: its uris don't hold the file's name, which a query gives. */
class PickedDocument : ContentProvider() {
    companion object {
        /**
         * Shared by every uri: each call to uri() replaces it, so only one picked document is
         * served at a time.
         */
        lateinit var file: File

        fun uri(file: File): Uri {
            this.file = file
            // Registers the provider under the authority "documents", so content uris with that
            // authority reach it.
            Robolectric.setupContentProvider(PickedDocument::class.java, "documents")
            // The uri does not contain the file's name, so the activity has to query for it.
            return Uri.parse("content://documents/document/document%3A1000000031")
        }
    }

    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(file.name)) }
    /**
     * Every uri opens the current file for reading only.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/**
 * Written as an extension of AppTest so it can use idleUntil. SaveReceiptActivityTest also runs
 * its upload through it.
 */
fun AppTest.upload(intent: Intent, uri: Uri): UploadFilesActivity {
    val u = Robolectric.buildActivity(UploadFilesActivity::class.java, intent).setup().get()
    u.binding.buttonPick.performClick()
    val pick = shadowOf(u).nextStartedActivityForResult
    assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
    // Answers the picker with the given uri, as a document pick returns.
    shadowOf(u).receiveResult(pick.intent, RESULT_OK, Intent().setData(uri))
    // The caller reads the result after the activity finishes.
    idleUntil { u.isFinishing }
    return u
}

@RunWith(RobolectricTestRunner::class)
class UploadFilesActivityTest : AppTest() {

    @Test
    fun uploadsPickedFile() = with(UploadFilesActivity) {
        val file = File.createTempFile("scan", ".pdf").apply { writeText("%PDF") }
        val u = upload(Intent(RuntimeEnvironment.getApplication(), UploadFilesActivity::class.java)
            .putExtra(EXTRA_SCAN_TYPE, ScanType.ScanReceipt.value).putExtra(EXTRA_REQUEST_UPLOAD, UploadFileRequest("receipt")), Uri.fromFile(file))
        val result = shadowOf(u).resultIntent
        assertEquals(RESULT_OK, shadowOf(u).resultCode)
        // The stub stores the uploaded bytes under the server path the result reports.
        assertEquals("%PDF", String(stub.files[result.getStringExtra(EXTRA_SERVER_FILE_PATH)]!!))
        // The local path extra holds the File that was picked.
        assertEquals(file, result.getSerializableExtra(EXTRA_LOCAL_FILE_PATH))
    }
}
