package com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail

/** The camera a photo was taken with. */
data class DeviceInfo(val make: String?, val model: String?)

/** Where a photo was taken. */
data class LocationData(val latitude: Double, val longitude: Double)

/** Name, size and type of a file; width and height are 0 when unknown. */
data class FileInfo(val name: String, val size: Long, val mimeType: String?, val width: Int, val height: Int)

/** The folder a resource lies in. */
data class ParentInfo(val resourceId: String, val name: String)
