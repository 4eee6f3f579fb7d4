/*
 * The envelope scan, document scan and shipping numbers of a customer.
 */
package com.calsatec.clevvermailadmin.models

class ScanItem {
    var envelope_scan_number: String? = null
    var document_scan_number: String? = null
    var shipping_number: String? = null
}
