package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResourceBasic

/** A full resource with the fields a [ResourceBasic] has; the others stay at their defaults. */
fun ResourceBasic.toResource(): Resource =
    Resource(resourceId, name, parentResourceId, folder, mimeType, size, lastModified)
