/*
 * Downloads a response body as raw bytes through Volley and decides whether it is a file or an
 * error report. The request sends mParams and the shared header map. parseNetworkResponse passes
 * the bytes and cache headers through unchanged. deliverResponse first tries to read the bytes as
 * an error: blank text, the exact text "file not found", or a JSON BaseResponse each show a dialog
 * and report failure. Only when that reading throws are the bytes written to filePath, and the
 * path is handed to the listener as a success.
 */
package com.calsatec.clevvermailadmin.business.requests

import android.content.Context
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.calsatec.clevvermailadmin.business.BaseBusiness
import com.calsatec.clevvermailadmin.business.BaseResponse
import com.calsatec.clevvermailadmin.utils.DebugLog
import com.calsatec.clevvermailadmin.views.CMDialog
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.nio.charset.Charset

class VolleyDownloadRequest(private val context: Context? = null, private val filePath: String? = null,
                            method: Int, mUrl: String, private val mParams: Map<String, String>,
                            private val mListener: ((Boolean, BaseResponse?)->Unit), errorListener: Response.ErrorListener
) : Request<ByteArray>(method, mUrl, errorListener) {

    override fun getParams(): Map<String, String> {
        return mParams
    }

    override fun getHeaders(): Map<String, String> {
        return BaseBusiness.headerParams
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<ByteArray> {
        return Response.success(
            response.data,
            HttpHeaderParser.parseCacheHeaders(response)
        )
    }

    override fun deliverResponse(data: ByteArray?) {
        // A null body shows no dialog and calls no listener, so the caller gets no callback at
        // all.
        data?.let {
            try {
                // A readable text or JSON body means the server reported an error instead of sending the file
                val responseData = String(data, Charset.defaultCharset())
                DebugLog.d("Response data 2: $responseData")
                if (responseData.isBlank()) {
                    CMDialog.showInformationDialog(context!!, null, "API Response empty data")
                    mListener.invoke(false, null)
                } else {
                    // Any body other than the exact "file not found" text goes to Gson; a body
                    // that cannot be parsed as a BaseResponse throws here, which sends control to
                    // the file-writing branch below.
                    val message = if (responseData == "file not found") "File not found" else Gson().fromJson(responseData, BaseResponse::class.java).message
                    CMDialog.showInformationDialog(context!!, message = message)
                    mListener.invoke(false, null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // `use` closes the stream even when write throws, so the inner catch runs with the
                // file already closed.
                try {
                    val destFile = File(this.filePath!!)
                    val fileOutputStream = FileOutputStream(destFile)
                    fileOutputStream.use { it.write(data) }

                    val response = BaseResponse()
                    response.result = this.filePath
                    mListener.invoke(true, response)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Deleting removes a partly written file, and the listener gets an empty
                    // BaseResponse rather than null in this case.
                    File(this.filePath!!).delete()
                    mListener.invoke(false, BaseResponse())
                }
            }
        }
    }
}
