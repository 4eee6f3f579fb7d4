/*
 * Logs debug and info messages under one shared tag.
 */
package com.calsatec.clevvermailadmin.utils

import android.util.Log

object DebugLog {

    private const val TAG = "AdminApp"

    fun d(message: String) = Log.d(TAG, message)

    fun i(message: String) = Log.i(TAG, message)
}
