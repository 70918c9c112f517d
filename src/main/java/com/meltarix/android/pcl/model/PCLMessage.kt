package com.meltarix.android.pcl.model

/**
 * A PCL (promotional) message kept for an account. [displayFilter] is the raw JSON [PCLDisplayFilter] that decides
 * where and how often it is shown; [displayCounter] counts the displays so far.
 */
data class PCLMessage(
    val id: String,
    val displayFilter: String?,
    var displayCounter: Int = 0
)
