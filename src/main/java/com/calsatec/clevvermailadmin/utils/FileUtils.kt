package com.calsatec.clevvermailadmin.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.File

object FileUtils {

    /**
     * A file uri gives its own path. A content uri is copied into the cache folder, under its
     * last path segment, and that copy's path is returned. Any other uri, or one that can't be
     * read, gives null.
     */
    fun getPath(context: Context, uri: Uri): String? = when (uri.scheme) {
        ContentResolver.SCHEME_FILE -> uri.path
        ContentResolver.SCHEME_CONTENT -> try {
            val file = File(context.cacheDir, uri.lastPathSegment ?: "upload")
            context.contentResolver.openInputStream(uri)!!.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
            file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        else -> null
    }
}
