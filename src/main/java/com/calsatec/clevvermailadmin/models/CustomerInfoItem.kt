/*
 * A customer info row: title key, content, type and a select-layout flag.
 */
package com.calsatec.clevvermailadmin.models

class CustomerInfoItem(var title: Int, var content: String?, var type: Int, var isSelectLayout: Boolean)
