package com.meltarix.portal.trackandtrace.ui.orders.viewmodel

import android.os.Parcel
import android.os.Parcelable

/** Shows only the orders of [shop] (several filters: the orders of any of their shops). */
data class OrderFilter(val shop: String) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(shop)

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OrderFilter> {
            override fun createFromParcel(source: Parcel) = OrderFilter(source.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<OrderFilter>(size)
        }
    }
}
