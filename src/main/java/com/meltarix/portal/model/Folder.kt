package com.meltarix.portal.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Points at a folder: a real one from the folder table, or a smart folder from the virtual-folder
 * table when [isVirtual] (their ids overlap). Two handles are equal when both parts are.
 */
data class Folder(val folderId: Long, val isVirtual: Boolean) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(folderId)
        dest.writeInt(if (isVirtual) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        /** No folder selected. */
        @JvmField
        val InvalidFolder = Folder(-1L, false)

        @JvmStatic
        fun withFolderId(folderId: Long, isVirtual: Boolean): Folder = Folder(folderId, isVirtual)

        @JvmField
        val CREATOR = object : Parcelable.Creator<Folder> {
            override fun createFromParcel(source: Parcel) = Folder(source.readLong(), source.readInt() == 1)
            override fun newArray(size: Int) = arrayOfNulls<Folder>(size)
        }
    }
}
