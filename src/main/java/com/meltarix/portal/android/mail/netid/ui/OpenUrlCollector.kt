package com.meltarix.portal.android.mail.netid.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Opens each URL the view model hands out (the partner's redirect URI) and closes the NetID screen:
 * the login is over either way.
 */
internal class OpenUrlCollector(private val activity: Activity) : FlowCollector<Uri> {

    override suspend fun emit(value: Uri) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, value))
        } catch (e: ActivityNotFoundException) {
            Timber.e("No app opens the NetID redirect uri: ${e.message}")
        }
        activity.finish()
    }
}
