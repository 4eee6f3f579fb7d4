/*
 * A customer's invoicing address, kept alongside CustomerAddress in CustomerDetails; unlike that
 * class it has no customer id and gives the country only by name.
 */
package com.calsatec.clevvermailadmin.models

class InvoiceAddress {
    var invoicing_address_name: String? = null
    var invoicing_company: String? = null
    var invoicing_street: String? = null
    var invoicing_postcode: String? = null
    var invoicing_city: String? = null
    var invoicing_region: String? = null
    var invoicing_country_name: String? = null
    var invoicing_phone_number: String? = null
}
