/*
 * Declares what the online-storage object graph hands out: member injection for the media detail
 * fragment, and direct accessors that other screens reach through ComponentProvider.
 */
package com.meltarix.portal.android.onlinestorage.injection

import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.MediaDetailFragment
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.ResourceRepository
import com.meltarix.portal.android.onlinestorage.shares.ShareExpirityDecider
import com.meltarix.portal.android.onlinestorage.shares.ShareLabelsProvider
import com.meltarix.portal.android.onlinestorage.utils.ExceptionHelper

/**
 * The object graph of the online-storage module. [AppOnlineStorageComponent] implements it.
 */
interface OnlineStorageComponent {

    /**
     * Writes the fragment's injected fields, so it must run before the fragment reads any of them.
     */
    fun inject(fragment: MediaDetailFragment)

    fun resourceRepository(): ResourceRepository

    fun exceptionHelper(): ExceptionHelper

    fun shareExpirityDecider(): ShareExpirityDecider

    fun shareLabelsProvider(): ShareLabelsProvider
}
