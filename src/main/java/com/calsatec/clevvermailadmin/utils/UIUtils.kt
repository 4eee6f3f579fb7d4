/*
 * Decodes an image file; gives null when the file can't be decoded.
 */
package com.calsatec.clevvermailadmin.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory

object UIUtils {

    fun imageFromPath(path: String): Bitmap? = BitmapFactory.decodeFile(path)
}
