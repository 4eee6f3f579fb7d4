package com.calsatec.clevvermailadmin.utils

object CMUserUtils {

    /**
     * The signed-in admin's group. Sign-in happens outside this app and stores it; null when
     * nobody is signed in.
     */
    val adminGroupId: Int?
        get() = SharedPrefUtils.getString("admin_group_id")?.toIntOrNull()
}
