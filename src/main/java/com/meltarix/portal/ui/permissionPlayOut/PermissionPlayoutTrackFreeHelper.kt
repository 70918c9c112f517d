package com.meltarix.portal.ui.permissionPlayOut

import android.content.Context
import com.meltarix.portal.account.Account
import com.meltarix.portal.account.AccountCapabilities
import de.web.mobile.android.mail.R

/**
 * The track-free offer (using the app without tracking, bought in the app) that the consent layer
 * can point to.
 */
class PermissionPlayoutTrackFreeHelper(
    private val context: Context,
    private val accountCapabilities: AccountCapabilities,
) {

    /** The offer is made to an account that does not have track-free yet. */
    fun isTrackFreeUpsellAvailable(account: Account): Boolean = !accountCapabilities.hasTrackFree(account)

    fun getMobilePurchaseUrl(): String = context.getString(R.string.ppp_mobile_purchase_url)
}
