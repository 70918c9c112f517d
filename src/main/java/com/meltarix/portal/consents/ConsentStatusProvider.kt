package com.meltarix.portal.consents

import android.content.Context

/**
 * The IAB TCF consent string (TC string) the consent layer stored, under the key the IAB TCF
 * specification gives consent tools ("IABTCF_TCString" in the app's default prefs). Consent is
 * kept per device, so every account has the same string; "" before any consent.
 */
class ConsentStatusProvider(private val context: Context) {

    fun getTcString(accountId: Long): String =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE).getString(IABTCF_TC_STRING, "") ?: ""

    private companion object {
        const val IABTCF_TC_STRING = "IABTCF_TCString"
    }
}
