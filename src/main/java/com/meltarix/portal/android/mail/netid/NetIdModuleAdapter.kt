package com.meltarix.portal.android.mail.netid

import com.meltarix.portal.android.mail.netid.model.NetIdAccount
import com.meltarix.portal.android.mail.netid.network.api.NetIdServiceCommunicator
import com.meltarix.portal.android.mail.netid.ui.NetIdBrand
import com.meltarix.portal.android.mail.tracking.Tracker
import okhttp3.OkHttpClient

/**
 * The app's side of the NetID module, handed to [NetIdModule.init].
 */
interface NetIdModuleAdapter {

    /** The brand of this app. */
    val brand: NetIdBrand

    /** The app's tracker, for NetID's graph. */
    val tracker: Tracker

    /** The app's product token, added to the login web view's user agent. */
    val appUserAgent: String

    /** The app's accounts that can sign in to NetID. */
    fun getNetIdAccounts(): List<NetIdAccount>

    /** Makes the NetID service calls of the account [accountUuid] through [okHttpClient]. */
    fun getNetIdServiceCommunicator(accountUuid: String, okHttpClient: OkHttpClient): NetIdServiceCommunicator
}
