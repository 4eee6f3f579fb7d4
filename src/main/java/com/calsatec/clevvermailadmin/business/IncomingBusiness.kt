package com.calsatec.clevvermailadmin.business

import android.content.Context
import com.android.volley.toolbox.RequestFuture
import com.android.volley.toolbox.StringRequest
import com.calsatec.clevvermailadmin.business.requests.AddIncomingRequest
import com.calsatec.clevvermailadmin.business.requests.IncomingRequest
import com.calsatec.clevvermailadmin.models.CMEnvelope
import com.calsatec.clevvermailadmin.models.EnvelopeType
import com.calsatec.clevvermailadmin.models.SearchIncomingToUser
import com.google.gson.JsonParser
import java.util.concurrent.TimeUnit

object IncomingBusiness {

    fun getIncomingList(context: Context, request: IncomingRequest, result: (Boolean, BaseResponse?) -> Unit) =
        BaseBusiness.post(context, "incoming/list", request, BaseBusiness.listOf(CMEnvelope::class.java), result = result)

    fun addIncomingItem(context: Context, request: AddIncomingRequest, result: (Boolean, BaseResponse?) -> Unit) =
        BaseBusiness.post(context, "incoming/add", request, CMEnvelope::class.java, result = result)

    fun getEnvelopeTypeList(context: Context, request: IncomingRequest, result: (Boolean, BaseResponse?) -> Unit) =
        BaseBusiness.post(context, "incoming/envelope_types", request, BaseBusiness.listOf(EnvelopeType::class.java), result = result)

    /**
     * The recipients of the location whose label matches keyword. Blocks until the server
     * answers (which Volley delivers on the main thread), so call it off the main thread; a
     * failure gives none.
     */
    fun searchToUsers(locationId: String?, keyword: String): List<SearchIncomingToUser> {
        val future = RequestFuture.newFuture<String>()
        BaseBusiness.requestQueue.add(object : StringRequest(Method.POST, BaseBusiness.baseUrl + "incoming/search_to", future, future) {
            override fun getParams(): Map<String, String> = mapOf("location_id" to locationId.orEmpty(), "keyword" to keyword)
            override fun getHeaders(): Map<String, String> = BaseBusiness.headerParams
        })
        return try {
            val json = JsonParser.parseString(future.get(30, TimeUnit.SECONDS)).asJsonObject
            if (json.get("status").asBoolean) BaseBusiness.gson.fromJson(json.get("result"), BaseBusiness.listOf(SearchIncomingToUser::class.java)) else emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }
}
