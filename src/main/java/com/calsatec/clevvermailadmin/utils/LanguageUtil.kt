/*
 * Looks up strings by resource id; context must be set before first use, or the call throws.
 */
package com.calsatec.clevvermailadmin.utils

import android.content.Context

object LanguageUtil {

    lateinit var context: Context

    fun getString(key: Int): String = context.getString(key)
}
