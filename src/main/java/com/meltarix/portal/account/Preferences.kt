package com.meltarix.portal.account

import android.content.Context

/**
 * The app's preferences and the mail accounts kept in them.
 */
class Preferences(private val context: Context)
