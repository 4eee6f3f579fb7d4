package com.calsatec.clevvermailadmin.models

/**
 * A currency and its rate against EUR (1.0 for EUR itself).
 */
class CurrencyRate {
    var currency_id: String? = null
    var currency_short: String? = null
    var currency_rate: Double = 1.0
}
