/*
 * A partner's id and name, one choice in ReceiptDetails.list_partners.
 */
package com.calsatec.clevvermailadmin.models

class Partner {
    var partner_id: String? = null
    var partner_name: String? = null
}
