/*
 * A stored receipt, Parcelable so it can go into an Intent or Bundle. writeToParcel and the Parcel
 * constructor list the fields in the same order. The strings go through writeString and
 * readString. The nullable Int and the two Doubles go through writeValue and readValue, which
 * carry a type tag, so null comes through the round trip.
 */
package com.calsatec.clevvermailadmin.models

import android.os.Parcel
import android.os.Parcelable

class CMReceipt() : Parcelable {
    var id: String? = null
    var partner_id: String? = null
    var location_id: String? = null
    var category: String? = null
    /**
     * An Int here, while SaveReceiptRequest sends the same value as a string.
     */
    var required_reimbursement: Int? = null
    var currency_id: String? = null
    var date_of_receipt: String? = null
    var net_amount: Double? = null
    var total_shipping_cost: Double? = null
    var description: String? = null
    var comment: String? = null
    var envelope_id: String? = null
    var tracking_number: String? = null
    var vat: String? = null
    var local_file_path: String? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        partner_id = parcel.readString()
        location_id = parcel.readString()
        category = parcel.readString()
        // readValue gives back the boxed Int written by writeValue, or null. A null class loader
        // is enough for boxed primitives.
        required_reimbursement = parcel.readValue(null) as Int?
        currency_id = parcel.readString()
        date_of_receipt = parcel.readString()
        net_amount = parcel.readValue(null) as Double?
        total_shipping_cost = parcel.readValue(null) as Double?
        description = parcel.readString()
        comment = parcel.readString()
        envelope_id = parcel.readString()
        tracking_number = parcel.readString()
        vat = parcel.readString()
        local_file_path = parcel.readString()
    }

    /**
     * Keep this order exactly as the constructor reads it. A Parcel holds no field names, so a
     * moved line shifts the values around it: writing vat before tracking_number would swap those
     * two strings on reading.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(partner_id)
        dest.writeString(location_id)
        dest.writeString(category)
        dest.writeValue(required_reimbursement)
        dest.writeString(currency_id)
        dest.writeString(date_of_receipt)
        dest.writeValue(net_amount)
        dest.writeValue(total_shipping_cost)
        dest.writeString(description)
        dest.writeString(comment)
        dest.writeString(envelope_id)
        dest.writeString(tracking_number)
        dest.writeString(vat)
        dest.writeString(local_file_path)
    }

    override fun describeContents(): Int = 0

    /**
     * Named CREATOR so Android finds it as the static Parcelable creator.
     */
    companion object CREATOR : Parcelable.Creator<CMReceipt> {
        override fun createFromParcel(parcel: Parcel): CMReceipt = CMReceipt(parcel)
        override fun newArray(size: Int): Array<CMReceipt?> = arrayOfNulls(size)
    }
}
