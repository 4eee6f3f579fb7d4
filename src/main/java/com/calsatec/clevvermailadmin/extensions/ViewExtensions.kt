/*
 * Small view helpers: hidden means GONE, so INVISIBLE counts as shown, and text can be set from a
 * string resource.
 */
package com.calsatec.clevvermailadmin.extensions

import android.view.View
import android.widget.TextView
import com.calsatec.clevvermailadmin.utils.LanguageUtil

fun View.isHidden(): Boolean = visibility == View.GONE

fun View.setHidden(hidden: Boolean) {
    visibility = if (hidden) View.GONE else View.VISIBLE
}

fun TextView.setTextKey(key: Int) {
    text = LanguageUtil.getString(key)
}
