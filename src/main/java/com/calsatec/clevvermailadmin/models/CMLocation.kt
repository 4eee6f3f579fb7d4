/*
 * A location's id and name, one choice in the location lists.
 */
package com.calsatec.clevvermailadmin.models

class CMLocation {
    var id: String? = null
    var location_name: String? = null
}
