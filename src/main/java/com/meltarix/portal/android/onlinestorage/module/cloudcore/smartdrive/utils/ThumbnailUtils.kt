package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

object ThumbnailUtils {

    private const val SIZE_PLACEHOLDER = "{size}"

    /** The URL of the resource's preview at [size] pixels, or null when the service gives none. */
    @JvmStatic
    fun buildThumbnailUrl(resource: Resource, size: Int): String? =
        resource.thumbnailUrl?.replace(SIZE_PLACEHOLDER, size.toString())
}
