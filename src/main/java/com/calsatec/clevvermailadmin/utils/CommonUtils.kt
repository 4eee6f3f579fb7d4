package com.calsatec.clevvermailadmin.utils

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object CommonUtils {

    /**
     * The value times the rate, with two decimals and comma thousands: 1234.5 gives "1,234.50".
     * A null value counts as zero.
     */
    fun formatCurrency(value: Double?, rate: Double = 1.0): String =
        DecimalFormat("#,##0.00", DecimalFormatSymbols(Locale.US)).format((value ?: 0.0) * rate)
}
