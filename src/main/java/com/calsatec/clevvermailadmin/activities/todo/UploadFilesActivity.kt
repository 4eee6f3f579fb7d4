/*
 * Is started for a result, with a scan type and an upload request in its extras. The pick button
 * opens the system picker. activityResult turns the returned uri into a file path and uploads the
 * file with that request. Once the server answers with its path, it returns both paths and
 * finishes.
 */
package com.calsatec.clevvermailadmin.activities.todo

import android.content.Intent
import android.view.View
import com.calsatec.clevvermailadmin.R
import com.calsatec.clevvermailadmin.activities.BaseActivity
import com.calsatec.clevvermailadmin.business.BaseBusiness
import com.calsatec.clevvermailadmin.business.BaseResponse
import com.calsatec.clevvermailadmin.business.requests.UploadFileRequest
import com.calsatec.clevvermailadmin.constants.ScanType
import com.calsatec.clevvermailadmin.databinding.ActivityUploadFilesBinding
import com.calsatec.clevvermailadmin.utils.FileUtils
import java.io.File

/**
 * Lets the user pick an image or PDF, uploads it with the request passed in and hands back the
 * server's path and the local file.
 */
class UploadFilesActivity : BaseActivity<ActivityUploadFilesBinding>(ActivityUploadFilesBinding::inflate) {

    companion object {
        const val EXTRA_SCAN_TYPE = "com.calsatec.clevvermailadmin.extras.EXTRA_SCAN_TYPE"
        const val EXTRA_REQUEST_UPLOAD = "com.calsatec.clevvermailadmin.extras.EXTRA_REQUEST_UPLOAD"
        const val EXTRA_SERVER_FILE_PATH = "com.calsatec.clevvermailadmin.extras.EXTRA_SERVER_FILE_PATH"
        const val EXTRA_LOCAL_FILE_PATH = "com.calsatec.clevvermailadmin.extras.EXTRA_LOCAL_FILE_PATH"
        const val PICK_FILE = 1
    }

    /**
     * Without the extra, the type is built from 0.
     */
    private val scanType by lazy { ScanType(intent.getIntExtra(EXTRA_SCAN_TYPE, 0)) }

    override fun getTitleRes(): Int = if (scanType == ScanType.ScanReceipt) R.string.upload_receipt else R.string.upload_file

    // No location here: nothing to load.
    override fun reloadData(result: ((Boolean, BaseResponse?) -> Unit)?) {}

    override fun onClick(v: View?) {
        if (v?.id == R.id.buttonPick) {
            val intent = Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "application/pdf"))
            startActivity(intent, PICK_FILE)
        }
    }

    override fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        // A cancelled pick, another request code or a result without a uri is ignored.
        if (requestCode != PICK_FILE || resultCode != RESULT_OK || uri == null) return
        // A uri that FileUtils cannot turn into a path stops here, with nothing uploaded.
        val file = File(FileUtils.getPath(this, uri) ?: return)
        @Suppress("DEPRECATION")
        val request = intent.getSerializableExtra(EXTRA_REQUEST_UPLOAD) as UploadFileRequest
        BaseBusiness.uploadFile(this, request, file) { success, response ->
            if (success) {
                // The local File goes in as a Serializable extra; a failed upload keeps the screen
                // open for another pick.
                setResult(RESULT_OK, Intent().putExtra(EXTRA_SERVER_FILE_PATH, response!!.result as String).putExtra(EXTRA_LOCAL_FILE_PATH, file))
                finish()
            }
        }
    }
}
