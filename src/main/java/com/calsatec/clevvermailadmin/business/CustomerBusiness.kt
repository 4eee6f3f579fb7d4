package com.calsatec.clevvermailadmin.business

import android.content.Context
import com.calsatec.clevvermailadmin.business.requests.CustomerRequest
import com.calsatec.clevvermailadmin.business.requests.VerifyCustomerRequest
import com.calsatec.clevvermailadmin.models.AdhocCustomerResponse
import java.io.File

object CustomerBusiness {

    fun getListAdhocCustomers(context: Context, request: CustomerRequest, result: (Boolean, BaseResponse?) -> Unit) =
        BaseBusiness.post(context, "customers/adhoc", request, AdhocCustomerResponse::class.java, result = result)

    fun uploadVerification(context: Context, request: VerifyCustomerRequest, file: File, result: (Boolean, BaseResponse?) -> Unit) =
        BaseBusiness.post(context, "customers/adhoc/verify", request, null, file, result)
}
