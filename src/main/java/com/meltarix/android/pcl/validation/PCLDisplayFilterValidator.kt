package com.meltarix.android.pcl.validation

import com.meltarix.android.pcl.model.PCLDisplayFilter

/**
 * Checks a PCL message's [PCLDisplayFilter] against how often it was shown and where it is to be shown.
 */
class PCLDisplayFilterValidator : DisplayFilterValidator<PCLDisplayFilter>(PCLDisplayFilter::class.java) {

    override suspend fun isValid(displayFilter: PCLDisplayFilter, displayCount: Int, tag: String?): Boolean {
        val belowMaxCount = displayFilter.maxDisplayCount?.let { displayCount < it } ?: true
        val atTaggedPlace = displayFilter.tags?.contains(tag) ?: true
        return belowMaxCount && atTaggedPlace
    }
}
