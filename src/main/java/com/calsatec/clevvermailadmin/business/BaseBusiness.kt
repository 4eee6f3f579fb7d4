/*
 * Sends server calls through one Volley queue. post turns a request object into form fields, or
 * into a multipart body when a file goes along. parse turns the answer into a BaseResponse whose
 * result has the caller's type. Callbacks get a success flag and the response; on failure, post
 * has already shown the server's or the network's message in a dialog.
 */
package com.calsatec.clevvermailadmin.business

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.calsatec.clevvermailadmin.R
import com.calsatec.clevvermailadmin.business.requests.UploadFileRequest
import com.calsatec.clevvermailadmin.models.CMLocation
import com.calsatec.clevvermailadmin.utils.DebugLog
import com.calsatec.clevvermailadmin.utils.LanguageUtil
import com.calsatec.clevvermailadmin.utils.SharedPrefUtils
import com.calsatec.clevvermailadmin.views.CMDialog
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.reflect.Type

object BaseBusiness {

    /** The setting that points the app at its server; the server_url string is the default. */
    const val KEY_SERVER_URL = "server_url"
    /**
     * Separates the multipart parts; getBody writes it before each part and, with a trailing --,
     * once more at the end.
     */
    private const val BOUNDARY = "----AdminAppBoundary"

    val gson = Gson()
    /**
     * Built on first use from the application context, so LanguageUtil.context must be set before
     * the first call.
     */
    val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(LanguageUtil.context) }
    val headerParams: Map<String, String> = mapOf("Accept" to "application/json")
    /**
     * Each path is appended with no separator, so the stored or default address must end where a
     * path can follow.
     */
    val baseUrl: String
        get() = SharedPrefUtils.getString(KEY_SERVER_URL) ?: LanguageUtil.getString(R.string.server_url)

    /**
     * Gives Gson a List<type>; for example, listOf(CMLocation::class.java) parses a JSON array
     * into a list of CMLocation.
     */
    fun listOf(type: Class<*>): Type = TypeToken.getParameterized(List::class.java, type).type

    /**
     * Posts the request's fields as form parameters (with the file as multipart, when given) and
     * calls back with the parsed envelope, its result turned into type. A failure, from the
     * server or the network, shows its message first.
     */
    fun post(
        context: Context, path: String, request: Any?, type: Type?, file: File? = null,
        result: (Boolean, BaseResponse?) -> Unit
    ) {
        val params = HashMap<String, String>()
        // Each top-level field of the request becomes one string parameter. Gson leaves null
        // fields out, so unset fields are not sent, and each field must be a value that asString
        // can turn into a string.
        request?.let { gson.toJsonTree(it).asJsonObject.entrySet().forEach { (k, v) -> params[k] = v.asString } }
        val volleyRequest = object : StringRequest(Method.POST, baseUrl + path, { body ->
            DebugLog.d("Response $path: $body")
            val response = parse(body, type)
            // A false status still calls back with the response, so callers can read its message.
            if (response.status) {
                result(true, response)
            } else {
                CMDialog.showInformationDialog(context, message = response.message)
                result(false, response)
            }
        }, { error ->
            CMDialog.showInformationDialog(context, message = error.message ?: error.toString())
            // A network or HTTP error has no envelope to parse, so the callback gets null.
            result(false, null)
        }) {
            override fun getParams(): Map<String, String> = params
            override fun getHeaders(): Map<String, String> = headerParams
            override fun getBodyContentType(): String =
                if (file == null) super.getBodyContentType() else "multipart/form-data; boundary=$BOUNDARY"

            override fun getBody(): ByteArray? {
                // Without a file, Volley encodes the params as a form itself.
                if (file == null) return super.getBody()
                val out = ByteArrayOutputStream()
                for ((k, v) in params) {
                    out.write("--$BOUNDARY\r\nContent-Disposition: form-data; name=\"$k\"\r\n\r\n$v\r\n".toByteArray())
                }
                // The file follows all params as one part named file; for example, two params give
                // three parts, then the closing boundary.
                out.write("--$BOUNDARY\r\nContent-Disposition: form-data; name=\"file\"; filename=\"${file.name}\"\r\n\r\n".toByteArray())
                // The whole file is read into memory to build the body.
                out.write(file.readBytes())
                out.write("\r\n--$BOUNDARY--\r\n".toByteArray())
                return out.toByteArray()
            }
        }
        requestQueue.add(volleyRequest)
    }

    /**
     * The server's envelope, its result turned into type when the call succeeded.
     */
    fun parse(body: String, type: Type?): BaseResponse {
        val json = JsonParser.parseString(body).asJsonObject
        val response = gson.fromJson(json, BaseResponse::class.java)
        if (response.status) {
            // A null type, or a failed call, leaves result null.
            response.result = type?.let { gson.fromJson(json.get("result"), it) }
        }
        return response
    }

    fun getLocations(context: Context, result: (Boolean, BaseResponse?) -> Unit) {
        post(context, "locations", null, listOf(CMLocation::class.java), result = result)
    }

    /**
     * Uploads the file; the result is the server's path for it.
     */
    fun uploadFile(context: Context, request: UploadFileRequest, file: File, result: (Boolean, BaseResponse?) -> Unit) {
        post(context, "files/upload", request, String::class.java, file, result)
    }
}
