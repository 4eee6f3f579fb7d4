/*
 * An envelope type choice: its actual value and its label.
 */
package com.calsatec.clevvermailadmin.models

class EnvelopeType {
    var actualValue: String? = null
    var labelValue: String? = null
    var alias02: String? = null
}
