package com.meltarix.portal.android.mail.tracking

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection
import okhttp3.OkHttpClient
import timber.log.Timber

/** The app's tracker with the calls the mail screens make. */
open class MailModuleTracker(okHttpClient: OkHttpClient) : Tracker(okHttpClient) {

    /** Tracks an action on one mail, labelled with the type of the folder it was shown from. */
    fun trackSingleMailAction(section: HostTrackerSection, folderType: Int, mailId: Long, accountId: Long) {
        callTracker(accountId, section as TrackerSection, "foldertype=$folderType&mailcount=1")
        Timber.v("Tracked %s on mail %d", section.name, mailId)
    }
}
