/*
 * Calls the server's incoming-item endpoints. The list, add and envelope-type calls each give
 * their request to BaseBusiness.post with a path under incoming/ and the type the answer is parsed
 * into, and answer through the result callback. searchToUsers works differently: it opens its own
 * connection to BaseBusiness.baseUrl with the shared header params, posts a form body, parses the
 * reply with BaseBusiness.parse and returns the list directly.
 */
package com.calsatec.clevvermailadmin.business

import android.content.Context
import com.calsatec.clevvermailadmin.business.requests.AddIncomingRequest
import com.calsatec.clevvermailadmin.business.requests.IncomingRequest
import com.calsatec.clevvermailadmin.models.CMEnvelope
import com.calsatec.clevvermailadmin.models.EnvelopeType
import com.calsatec.clevvermailadmin.models.SearchIncomingToUser
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object IncomingBusiness {

    /**
     * The answer is parsed as a list of CMEnvelope, not as a single one.
     */
    fun getIncomingList(context: Context, request: IncomingRequest, result: (Boolean, BaseResponse?) -> Unit) =
        BaseBusiness.post(context, "incoming/list", request, BaseBusiness.listOf(CMEnvelope::class.java), result = result)

    fun addIncomingItem(context: Context, request: AddIncomingRequest, result: (Boolean, BaseResponse?) -> Unit) =
        BaseBusiness.post(context, "incoming/add", request, CMEnvelope::class.java, result = result)

    fun getEnvelopeTypeList(context: Context, request: IncomingRequest, result: (Boolean, BaseResponse?) -> Unit) =
        BaseBusiness.post(context, "incoming/envelope_types", request, BaseBusiness.listOf(EnvelopeType::class.java), result = result)

    /**
     * The recipients of the location whose label matches keyword. Blocks until the server
     * answers, so call it off the main thread; a failure gives none.
     */
    fun searchToUsers(locationId: String?, keyword: String): List<SearchIncomingToUser> = try {
        val connection = URL(BaseBusiness.baseUrl + "incoming/search_to").openConnection() as HttpURLConnection
        // Writing a body makes HttpURLConnection send the request as a POST.
        connection.doOutput = true
        BaseBusiness.headerParams.forEach { (k, v) -> connection.setRequestProperty(k, v) }
        connection.outputStream.use {
            // A null locationId goes as an empty value. Both values are URL-encoded, so an & in
            // keyword can't split the form: "a&b" is sent as "a%26b".
            it.write("location_id=${URLEncoder.encode(locationId.orEmpty(), "UTF-8")}&keyword=${URLEncoder.encode(keyword, "UTF-8")}".toByteArray())
        }
        val response = BaseBusiness.parse(connection.inputStream.bufferedReader().use { it.readText() },
            BaseBusiness.listOf(SearchIncomingToUser::class.java))
        @Suppress("UNCHECKED_CAST")
        if (response.status) response.result as List<SearchIncomingToUser> else emptyList()
    } catch (e: Exception) {
        // Any thrown error, from connecting through parsing, also ends as an empty list, so a
        // failure looks the same as no match.
        emptyList()
    }
}
