package com.calsatec.clevvermailadmin.utils

import android.content.Context
import android.content.pm.PackageManager

object DeviceUtil {

    /**
     * Every permission the manifest requests, or none when the package can't be read.
     */
    fun getPermissionInManifest(context: Context): Array<String> =
        context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions ?: arrayOf()
}
