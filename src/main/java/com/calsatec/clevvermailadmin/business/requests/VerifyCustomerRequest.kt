/*
 * Points at one verification case of an adhoc customer, using that case's own fields.
 */
package com.calsatec.clevvermailadmin.business.requests

class VerifyCustomerRequest {
    var adhoc_id: String? = null
    var base_taskname: String? = null
    var document_type: String? = null
}
