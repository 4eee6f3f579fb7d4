package com.calsatec.clevvermailadmin.models

/**
 * A key and its shown value: a details row, or an option of a receipt list.
 */
class ItemList(var key: String? = null, var value: String? = null)
