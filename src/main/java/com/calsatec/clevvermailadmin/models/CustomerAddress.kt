/*
 * A customer's shipping address, used in both CustomerDetails and CustomerInfo; the country comes
 * as shipment_country and also by name.
 */
package com.calsatec.clevvermailadmin.models

class CustomerAddress {
    var customer_id: String? = null
    var shipment_address_name: String? = null
    var shipment_company: String? = null
    var shipment_street: String? = null
    var shipment_postcode: String? = null
    var shipment_city: String? = null
    var shipment_region: String? = null
    var shipment_country: String? = null
    var shipment_country_name: String? = null
    var shipment_phone_number: String? = null
}
