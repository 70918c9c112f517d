/*
 * Models for files, folders, photo metadata and link shares, decoded from the service's JSON by
 * Jackson and passed between Android components as Parcelables. Resource nests a MediaMetadata and
 * a list of Share, and writes and reads them through their own parcel code and CREATORs. In each
 * class, writeToParcel and createFromParcel must handle the same fields in the same order and with
 * the same types. A field added on one side only shifts every later read.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * A file or folder in the online storage, as the service describes it. [thumbnailUrl] is a
 * template with a "{size}" placeholder; the service gives it only for items it renders previews of.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Resource(
    val resourceId: String,
    val name: String,
    val parentResourceId: String?,
    val folder: Boolean = false,
    val mimeType: String? = null,
    val size: Long = 0,
    val lastModified: Long = 0,
    val description: String? = null,
    val thumbnailUrl: String? = null,
    val media: MediaMetadata? = null,
    val shares: List<Share> = emptyList(),
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(resourceId)
        dest.writeString(name)
        dest.writeString(parentResourceId)
        // A Boolean goes into the parcel as an int, and the reader counts only 1 as true.
        dest.writeInt(if (folder) 1 else 0)
        dest.writeString(mimeType)
        dest.writeLong(size)
        dest.writeLong(lastModified)
        dest.writeString(description)
        dest.writeString(thumbnailUrl)
        // writeParcelable can write a null media, and the reader then gets null back; the reader
        // passes MediaMetadata's class loader to rebuild it.
        dest.writeParcelable(media, flags)
        // Pairs with createTypedArrayList(Share.CREATOR) in the reader, so an empty list comes
        // back as an empty list.
        dest.writeTypedList(shares)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Resource> {
            // Reads in exactly the order writeToParcel wrote; resourceId and name are non-null, so
            // the `!!` throws if the parcel held null there.
            override fun createFromParcel(source: Parcel) = Resource(
                source.readString()!!,
                source.readString()!!,
                source.readString(),
                source.readInt() == 1,
                source.readString(),
                source.readLong(),
                source.readLong(),
                source.readString(),
                source.readString(),
                source.readParcelable(MediaMetadata::class.java.classLoader),
                source.createTypedArrayList(Share.CREATOR)!!,
            )

            override fun newArray(size: Int) = arrayOfNulls<Resource>(size)
        }
    }
}

/** What the service read from a photo or video: capture time (epoch millis), camera, size, place. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class MediaMetadata(
    val captureDate: Long? = null,
    val cameraMake: String? = null,
    val cameraModel: String? = null,
    val width: Int = 0,
    val height: Int = 0,
    val latitude: Double? = null,
    val longitude: Double? = null,
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The nullable Long and Double fields use writeValue so that null stays distinct from 0;
        // readValue(null) returns them boxed, and the reader casts them back.
        dest.writeValue(captureDate)
        dest.writeString(cameraMake)
        dest.writeString(cameraModel)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeValue(latitude)
        dest.writeValue(longitude)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MediaMetadata> {
            // Mirrors writeToParcel; width and height are plain ints, so a missing size is 0 and
            // not null.
            override fun createFromParcel(source: Parcel) = MediaMetadata(
                source.readValue(null) as Long?,
                source.readString(),
                source.readString(),
                source.readInt(),
                source.readInt(),
                source.readValue(null) as Double?,
                source.readValue(null) as Double?,
            )

            override fun newArray(size: Int) = arrayOfNulls<MediaMetadata>(size)
        }
    }
}

/** A link share of a resource; [expirationDate] is epoch millis, null for a link that never expires. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Share(
    val shareId: String,
    val url: String,
    val expirationDate: Long? = null,
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(shareId)
        dest.writeString(url)
        // Written with writeValue so that a link that never expires (null) is still null after the
        // round trip.
        dest.writeValue(expirationDate)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Share> {
            // shareId and url are read as non-null and must come before the expiration date.
            override fun createFromParcel(source: Parcel) =
                Share(source.readString()!!, source.readString()!!, source.readValue(null) as Long?)

            override fun newArray(size: Int) = arrayOfNulls<Share>(size)
        }
    }
}
