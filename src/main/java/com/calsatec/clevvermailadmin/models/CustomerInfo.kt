package com.calsatec.clevvermailadmin.models

import com.calsatec.clevvermailadmin.business.requests.CustomerChangeRequest

/**
 * The customer's settings (in the shape the update takes), shipping address and the choices of each list.
 */
class CustomerInfo {
    var customer: CustomerChangeRequest? = null
    var customer_address: CustomerAddress? = null
    var countries: ArrayList<CMCountry>? = null
    var pricing_type_list: List<PricingType>? = null
    var marketing_partner_list: List<MarketingPartner>? = null
    var label_invoice_type: List<InvoiceType>? = null
    var location_list: List<CMLocation>? = null
    var timezone_list: List<String>? = null
    var status_list: List<String>? = null
}
