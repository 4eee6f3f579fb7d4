/*
 * The VAT case of a customer, nested in CustomerDetails.
 */
package com.calsatec.clevvermailadmin.models

class Vat {
    var vat_case: String? = null
}
