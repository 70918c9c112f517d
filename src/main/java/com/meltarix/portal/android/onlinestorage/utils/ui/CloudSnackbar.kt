/*
 * Shows a string resource in a long snackbar on the given view.
 */
package com.meltarix.portal.android.onlinestorage.utils.ui

import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

class CloudSnackbar {

    fun show(view: View, @StringRes messageRes: Int) {
        Snackbar.make(view, messageRes, Snackbar.LENGTH_LONG).show()
    }
}
