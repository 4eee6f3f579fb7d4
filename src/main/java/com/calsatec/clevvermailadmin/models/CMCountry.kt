/*
 * A country's id and name, one choice in CustomerInfo.countries.
 */
package com.calsatec.clevvermailadmin.models

class CMCountry {
    var id: String? = null
    var country_name: String? = null
}
