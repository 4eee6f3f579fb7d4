/*
 * Names the receipt, partner and location the receipt lookups are for.
 */
package com.calsatec.clevvermailadmin.business.requests

class ReceiptRequest(var receipt_id: String? = null) {
    var partner_id: String? = null
    var location_id: String? = null
}
