package com.calsatec.clevvermailadmin.models

/**
 * A row of the edit screen: its title key, shown value, type (what it edits) and kind.
 */
class CustomerInfoItem(var title: Int, var content: String?, var type: Int, var isSelectLayout: Boolean)
