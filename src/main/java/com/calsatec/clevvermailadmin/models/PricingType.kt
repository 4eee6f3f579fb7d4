/*
 * One pricing type choice: its name and its value.
 */
package com.calsatec.clevvermailadmin.models

class PricingType {
    var name: String? = null
    var value: String? = null
}
