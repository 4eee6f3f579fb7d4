/*
 * A marketing partner choice: its code and the code's name.
 */
package com.calsatec.clevvermailadmin.models

class MarketingPartner {
    var partner_code: String? = null
    var partner_code_name: String? = null
}
