/*
 * A customer record that can be passed between Android components as a Parcelable. The fields()
 * list drives both directions: writeToParcel writes each property's string in that order, and the
 * Parcel constructor reads them back in the same order, so the two stay in step.
 */
package com.calsatec.clevvermailadmin.models

import android.os.Parcel
import android.os.Parcelable

class CMCustomer() : Parcelable {
    var customer_id: String? = null
    var customer_code: String? = null
    var email: String? = null
    var invoice_code: String? = null
    var postbox_name: String? = null
    var shipping_address_completed: String? = null
    var invoicing_address_completed: String? = null
    var postbox_name_flag: String? = null
    var name_comp_address_flag: String? = null
    var city_address_flag: String? = null
    var payment_detail_flag: String? = null
    var email_confirm_flag: String? = null

    /**
     * Every field is a String, so one readString and writeString pair serves all of them. A field
     * added here is read and written at the same position.
     */
    private fun fields() = arrayOf(
        ::customer_id, ::customer_code, ::email, ::invoice_code, ::postbox_name, ::shipping_address_completed,
        ::invoicing_address_completed, ::postbox_name_flag, ::name_comp_address_flag, ::city_address_flag,
        ::payment_detail_flag, ::email_confirm_flag
    )

    constructor(parcel: Parcel) : this() {
        fields().forEach { it.set(parcel.readString()) }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = fields().forEach { dest.writeString(it.get()) }

    override fun describeContents() = 0

    /**
     * A companion named CREATOR becomes the static CREATOR field that Android looks up to rebuild
     * the object.
     */
    companion object CREATOR : Parcelable.Creator<CMCustomer> {
        override fun createFromParcel(parcel: Parcel) = CMCustomer(parcel)
        override fun newArray(size: Int) = arrayOfNulls<CMCustomer>(size)
    }
}
