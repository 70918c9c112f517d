/*
 * Makes the media detail view model with the given repository; asking it for a class that
 * MediaDetailViewModel cannot be assigned to throws IllegalArgumentException.
 */
package com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.ResourceRepository

class MediaDetailViewModelFactory(private val repository: ResourceRepository) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        require(modelClass.isAssignableFrom(MediaDetailViewModel::class.java)) { "Unknown view model $modelClass" }
        return modelClass.cast(MediaDetailViewModel(repository))!!
    }
}
