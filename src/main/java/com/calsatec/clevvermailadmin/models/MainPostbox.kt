/*
 * The name and company of a customer's main postbox.
 */
package com.calsatec.clevvermailadmin.models

class MainPostbox {
    var name: String? = null
    var company: String? = null
}
