/*
 * Everything the server reports about one customer in a single answer: the CMCustomer record, its
 * main postbox, both addresses, scan numbers and VAT case. Most figures, money totals included,
 * arrive as strings, while the three postbox counts are Int.
 */
package com.calsatec.clevvermailadmin.models

class CustomerDetails {
    var customer: CMCustomer? = null
    var main_postbox: MainPostbox? = null
    var next_invoices_date: String? = null
    var account_type: String? = null
    var customer_status: String? = null
    var customer_charge_fee: String? = null
    var standard_payment_method: String? = null
    var customer_activated: String? = null
    /**
     * Null when the answer leaves a count out, rather than 0.
     */
    var free_postbox_count: Int? = null
    var private_postbox_count: Int? = null
    var business_postbox_count: Int? = null
    var postboxes: String? = null
    var envelope_scanning: String? = null
    var scanning: String? = null
    var additional_items: String? = null
    var additional_scanning_items: String? = null
    var shipping_handling: String? = null
    var storing_items: String? = null
    var current_total: String? = null
    var customer_shipping_address: CustomerAddress? = null
    var customer_invoice_address: InvoiceAddress? = null
    var scan_item: ScanItem? = null
    var vat: Vat? = null
    var vat_rate: String? = null
    var customer_cloud: String? = null
}
