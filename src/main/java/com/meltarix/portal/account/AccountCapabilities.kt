package com.meltarix.portal.account

import android.content.Context

/**
 * What an account's contract includes beyond the free mail account, as the purchase flow stored it
 * in the "account_capabilities" prefs (key: the account's uuid, a dot, the capability). Nothing
 * stored means not included.
 */
class AccountCapabilities(context: Context) {

    private val prefs = context.getSharedPreferences("account_capabilities", Context.MODE_PRIVATE)

    fun hasTrackFree(account: Account): Boolean = prefs.getBoolean(account.uuid + ".trackfree", false)
}
