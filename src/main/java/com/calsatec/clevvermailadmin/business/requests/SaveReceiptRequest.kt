/*
 * Mirrors CMReceipt's fields for sending, except that the id is named receipt_id and
 * required_reimbursement is a string rather than an Int.
 */
package com.calsatec.clevvermailadmin.business.requests

class SaveReceiptRequest {
    var receipt_id: String? = null
    var partner_id: String? = null
    var location_id: String? = null
    var category: String? = null
    var required_reimbursement: String? = null
    var envelope_id: String? = null
    /**
     * The amounts are Double, while vat stays text.
     */
    var net_amount: Double? = null
    var description: String? = null
    var date_of_receipt: String? = null
    var local_file_path: String? = null
    var vat: String? = null
    var comment: String? = null
    var currency_id: String? = null
    var tracking_number: String? = null
    var total_shipping_cost: Double? = null
}
