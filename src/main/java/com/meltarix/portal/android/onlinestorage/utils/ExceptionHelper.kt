/*
 * Logs a failed online-storage request and shows a snackbar whose message depends on the kind of
 * failure.
 */
package com.meltarix.portal.android.onlinestorage.utils

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.utils.ui.CloudSnackbar
import retrofit2.HttpException
import timber.log.Timber
import java.io.IOException

/** Tells the user about a failed online-storage request with a message that fits the failure. */
class ExceptionHelper(private val cloudSnackbar: CloudSnackbar) {

    fun handleException(activity: FragmentActivity, view: View, error: Throwable, fragmentManager: FragmentManager) {
        Timber.e(error, "Online storage request failed")
        // Every error is logged, but no snackbar is shown once the activity is finishing or its
        // fragment manager is destroyed.
        if (activity.isFinishing || fragmentManager.isDestroyed) {
            return
        }
        // An IOException means no connection, HTTP 404 means "not found" and 409 means "name
        // exists". Everything else, including other HTTP codes such as 500, gets the general
        // message.
        val message = when {
            error is IOException -> R.string.cloud_no_internet_connection
            error is HttpException && error.code() == 404 -> R.string.cloud_error_not_found
            error is HttpException && error.code() == 409 -> R.string.cloud_error_name_exists
            else -> R.string.cloud_error_general
        }
        cloudSnackbar.show(view, message)
    }
}
