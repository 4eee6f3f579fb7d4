/*
 * Which location and customer a customer call is about.
 */
package com.calsatec.clevvermailadmin.business.requests

class CustomerRequest {
    var location_id: String? = null
    var customer_id: String? = null
}
