/*
 * The page and filters sent when listing incoming items or envelope types.
 */
package com.calsatec.clevvermailadmin.business.requests

class IncomingRequest {
    var page: Int? = null
    var location_id: String? = null
    var from_customer_name: String? = null
    var customer_id_auto: String? = null
}
