/*
 * A receipt, when there is one, with the locations, partners, categories, reimbursement options
 * and currency rates it is picked from, plus the current picks.
 */
package com.calsatec.clevvermailadmin.models

class ReceiptDetails {
    var receipt: CMReceipt? = null
    var list_locations: Array<CMLocation>? = null
    var list_partners: Array<Partner>? = null
    var receipt_category: Array<ItemList>? = null
    var required_reimbursement: Array<ItemList>? = null
    var currencies: Array<CurrencyRate>? = null
    var selected_location: String? = null
    var selected_partner: String? = null
}
