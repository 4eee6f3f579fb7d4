/*
 * One searchToUsers match: customer and postbox ids and their label.
 */
package com.calsatec.clevvermailadmin.models

class SearchIncomingToUser {
    var customer_id: String? = null
    var postbox_id: String? = null
    var label: String? = null
}
