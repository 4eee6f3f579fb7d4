package com.calsatec.clevvermailadmin.business

import android.content.Context
import com.calsatec.clevvermailadmin.business.requests.ReceiptRequest
import com.calsatec.clevvermailadmin.business.requests.SaveReceiptRequest
import com.calsatec.clevvermailadmin.models.ReceiptDetails

object ReceiptBusiness {

    /**
     * The lists a receipt is picked from, with the receipt itself when the request has its id.
     */
    fun getReceiptDetails(context: Context, request: ReceiptRequest, result: (Boolean, BaseResponse?) -> Unit) =
        BaseBusiness.post(context, "receipts/details", request, ReceiptDetails::class.java, result = result)

    fun getPartnersOfLocation(context: Context, request: ReceiptRequest, result: (Boolean, BaseResponse?) -> Unit) =
        BaseBusiness.post(context, "receipts/partners_of_location", request, ReceiptDetails::class.java, result = result)

    fun getLocationsOfPartner(context: Context, request: ReceiptRequest, result: (Boolean, BaseResponse?) -> Unit) =
        BaseBusiness.post(context, "receipts/locations_of_partner", request, ReceiptDetails::class.java, result = result)

    /**
     * Adds the receipt, or changes the stored one when the request has its id.
     */
    fun saveReceipt(context: Context, request: SaveReceiptRequest, result: (Boolean, BaseResponse?) -> Unit) =
        BaseBusiness.post(context, "receipts/save", request, null, result = result)
}
