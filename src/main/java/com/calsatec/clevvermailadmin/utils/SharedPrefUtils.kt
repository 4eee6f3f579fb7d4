/*
 * Stores strings in the private admin_prefs store through LanguageUtil.context, which must be set
 * first; a missing key reads as null.
 */
package com.calsatec.clevvermailadmin.utils

import android.content.Context

object SharedPrefUtils {

    private val prefs get() = LanguageUtil.context.getSharedPreferences("admin_prefs", Context.MODE_PRIVATE)

    fun getString(key: String): String? = prefs.getString(key, null)

    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()
}
