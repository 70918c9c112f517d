package com.meltarix.android.pcl.model

/**
 * When a PCL message may be shown: at most [maxDisplayCount] times, and only at the places named in [tags]. An
 * absent field does not restrict.
 */
data class PCLDisplayFilter(
    val maxDisplayCount: Int? = null,
    val tags: List<String>? = null
)
