package com.meltarix.portal.android.lib.util

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object SoftwareKeyboardManager {

    /** Hides the keyboard shown for the activity's focused view; does nothing without one. */
    @JvmStatic
    fun hideSoftwareKeyboard(activity: Activity?) {
        val focused = activity?.currentFocus ?: return
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(focused.windowToken, 0)
    }
}
