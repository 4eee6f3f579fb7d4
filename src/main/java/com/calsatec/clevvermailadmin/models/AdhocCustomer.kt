/*
 * An adhoc customer and the list of its verification cases.
 */
package com.calsatec.clevvermailadmin.models

class AdhocCustomer {
    var adhoc_id: String? = null
    var postbox_name: String? = null
    var email: String? = null
    var list_verification_cases: Array<VerificationCase>? = null
}
