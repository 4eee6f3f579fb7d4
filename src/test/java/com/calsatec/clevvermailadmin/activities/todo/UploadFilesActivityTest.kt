package com.calsatec.clevvermailadmin.activities.todo

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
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

fun AppTest.upload(intent: Intent, file: File): UploadFilesActivity {
    val u = Robolectric.buildActivity(UploadFilesActivity::class.java, intent).setup().get()
    u.s().buttonPick.performClick()
    val pick = shadowOf(u).nextStartedActivityForResult
    assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
    shadowOf(u).receiveResult(pick.intent, RESULT_OK, Intent().setData(Uri.fromFile(file)))
    idleUntil { u.isFinishing }
    return u
}

@RunWith(RobolectricTestRunner::class)
class UploadFilesActivityTest : AppTest() {

    @Test
    fun uploadsPickedFile() = with(UploadFilesActivity) {
        val file = File.createTempFile("scan", ".pdf").apply { writeText("%PDF") }
        val u = upload(Intent(RuntimeEnvironment.getApplication(), UploadFilesActivity::class.java)
            .putExtra(EXTRA_SCAN_TYPE, ScanType.ScanReceipt.value).putExtra(EXTRA_REQUEST_UPLOAD, UploadFileRequest("receipt")), file)
        val result = shadowOf(u).resultIntent
        assertEquals(RESULT_OK, shadowOf(u).resultCode)
        assertEquals("%PDF", String(stub.files[result.getStringExtra(EXTRA_SERVER_FILE_PATH)]!!))
        assertEquals(file, result.getSerializableExtra(EXTRA_LOCAL_FILE_PATH))
    }
}
