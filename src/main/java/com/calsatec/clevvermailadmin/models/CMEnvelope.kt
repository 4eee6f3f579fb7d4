/*
 * An incoming envelope as the server returns it: the add call's fields plus its id, with sizes and
 * weight as text.
 */
package com.calsatec.clevvermailadmin.models

class CMEnvelope {
    var id: String? = null
    var customer_id: String? = null
    var postbox_id: String? = null
    var from_customer_name: String? = null
    var to: String? = null
    var type: String? = null
    var labelValue: String? = null
    var weight: String? = null
    var length: String? = null
    var width: String? = null
    var height: String? = null
}
