/*
 * Wraps the server's customer calls around BaseBusiness.post. Each method fixes a path and the
 * type the result is parsed into, and passes the caller's callback on unchanged. A null type, as
 * for the verification upload and the customer update, means only the success flag and the message
 * come back. The verification upload also sends its file as multipart.
 */
package com.calsatec.clevvermailadmin.business

import android.content.Context
import com.calsatec.clevvermailadmin.business.requests.CustomerChangeRequest
import com.calsatec.clevvermailadmin.business.requests.CustomerRequest
import com.calsatec.clevvermailadmin.business.requests.VerifyCustomerRequest
import com.calsatec.clevvermailadmin.models.AdhocCustomerResponse
import com.calsatec.clevvermailadmin.models.CustomerAddress
import com.calsatec.clevvermailadmin.models.CustomerDetails
import com.calsatec.clevvermailadmin.models.CustomerInfo
import java.io.File

object CustomerBusiness {

    /**
     * The result is parsed as a single AdhocCustomerResponse.
     */
    fun getListAdhocCustomers(context: Context, request: CustomerRequest, result: (Boolean, BaseResponse?) -> Unit) =
        BaseBusiness.post(context, "customers/adhoc", request, AdhocCustomerResponse::class.java, result = result)

    /**
     * The file goes as the multipart part named file, next to the request's fields.
     */
    fun uploadVerification(context: Context, request: VerifyCustomerRequest, file: File, result: (Boolean, BaseResponse?) -> Unit) =
        BaseBusiness.post(context, "customers/adhoc/verify", request, null, file, result)

    fun getDetails(context: Context, request: CustomerRequest, result: (Boolean, BaseResponse?) -> Unit) =
        BaseBusiness.post(context, "customers/details", request, CustomerDetails::class.java, result = result)

    fun getInfo(context: Context, request: CustomerRequest, result: (Boolean, BaseResponse?) -> Unit) =
        BaseBusiness.post(context, "customers/info", request, CustomerInfo::class.java, result = result)

    /**
     * The whole change request is sent field by field as form parameters; the answer carries no
     * result.
     */
    fun updateCustomer(context: Context, request: CustomerChangeRequest, result: (Boolean, BaseResponse?) -> Unit) =
        BaseBusiness.post(context, "customers/update", request, null, result = result)

    /** The result is a new invoice code. */
    fun generateInvoiceCode(context: Context, request: CustomerRequest, result: (Boolean, BaseResponse?) -> Unit) =
        BaseBusiness.post(context, "customers/invoice_code", request, String::class.java, result = result)

    /** The result is the saved address. */
    fun updateAddress(context: Context, request: CustomerAddress, result: (Boolean, BaseResponse?) -> Unit) =
        BaseBusiness.post(context, "customers/address", request, CustomerAddress::class.java, result = result)
}
