/*
 * Carries a mail through a Parcel by writing each field in a fixed order and reading it back in
 * the same order in CREATOR.
 */
package com.meltarix.portal.database.orm

import android.os.Parcel
import android.os.Parcelable

/**
 * A stored mail as the mail view pages through it; [uid] is its remote uid (an ad row's: the ad's
 * uuid), [mailType] the row's message type, [date] its internal date.
 */
class Mail(
    val id: Long,
    val uid: String = "",
    val accountId: Long = 0,
    val folderId: Long = 0,
    val subject: String? = null,
    val sender: String? = null,
    val to: String? = null,
    val date: Long = 0,
    val isUnread: Boolean = false,
    val hasAttachments: Boolean = false,
    val mailType: String? = null,
) : Parcelable {

    override fun describeContents() = 0

    /**
     * The order of writes here must match the order of reads in createFromParcel exactly;
     * reordering either side shifts every later field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        // uid is non-null, so the matching read may use !!.
        dest.writeString(uid)
        dest.writeLong(accountId)
        dest.writeLong(folderId)
        dest.writeString(subject)
        dest.writeString(sender)
        dest.writeString(to)
        dest.writeLong(date)
        // Booleans go as 1 or 0; the reader treats only 1 as true.
        dest.writeInt(if (isUnread) 1 else 0)
        dest.writeInt(if (hasAttachments) 1 else 0)
        dest.writeString(mailType)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Mail> {
            // Arguments are positional and follow writeToParcel's order.
            override fun createFromParcel(source: Parcel) = Mail(
                source.readLong(),
                source.readString()!!,
                source.readLong(),
                source.readLong(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readLong(),
                source.readInt() == 1,
                source.readInt() == 1,
                source.readString(),
            )

            override fun newArray(size: Int) = arrayOfNulls<Mail>(size)
        }
    }
}
