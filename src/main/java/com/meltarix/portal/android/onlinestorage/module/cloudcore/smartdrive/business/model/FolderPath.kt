package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/** A folder of the online storage with its path from the root, e.g. "/Photos/2024". */
@JsonIgnoreProperties(ignoreUnknown = true)
data class FolderPath(val resourceId: String, val path: String)
