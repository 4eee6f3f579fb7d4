/*
 * One choice of invoice type: its text and its value.
 */
package com.calsatec.clevvermailadmin.models

class InvoiceType {
    var txt: String? = null
    var value: String? = null
}
