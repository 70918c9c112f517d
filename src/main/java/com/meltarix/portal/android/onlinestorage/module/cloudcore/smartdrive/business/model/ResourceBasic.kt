package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model

/**
 * The few fields of a resource that lists and operations on it need.
 */
data class ResourceBasic(
    val resourceId: String,
    val name: String,
    val parentResourceId: String?,
    val folder: Boolean,
    val mimeType: String?,
    val size: Long,
    val lastModified: Long,
)
