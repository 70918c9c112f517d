/*
 * Answers the netID module with the app's own data. The brand comes from the build flavour, the
 * user agent from the build's id and version, and the account list from Preferences. Each service
 * communicator wraps the account's mail communicator together with the OkHttpClient the module
 * passes in.
 */
package com.meltarix.portal.gradlemoduleadapter

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.netid.NetIdModuleAdapter
import com.meltarix.portal.android.mail.netid.model.NetIdAccount
import com.meltarix.portal.android.mail.netid.network.api.NetIdServiceCommunicator
import com.meltarix.portal.android.mail.netid.ui.NetIdBrand
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.mail.BuildConfig
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.network.ServiceScopeProvider
import com.meltarix.portal.network.modulecommunicators.NetIdServiceNetworkCommunicator
import okhttp3.OkHttpClient

/**
 * The app's [NetIdModuleAdapter], handed to
 * [com.meltarix.portal.android.mail.netid.NetIdModule.init]: the app's accounts, its brand (the
 * build flavour) and its network layer.
 */
class NetIdModuleAdapterImpl(
    private val preferences: Preferences,
    private val mailCommunicatorProvider: MailCommunicatorProvider,
    override val tracker: Tracker,
) : NetIdModuleAdapter {

    /**
     * The flavour, upper-cased, must name a NetIdBrand constant, or valueOf throws when the
     * adapter is built.
     */
    override val brand: NetIdBrand = NetIdBrand.valueOf(BuildConfig.FLAVOR.uppercase())

    /**
     * Takes the form "<application id>/<version name>".
     */
    override val appUserAgent: String = "${BuildConfig.APPLICATION_ID}/${BuildConfig.VERSION_NAME}"

    /**
     * Every available account is offered, with its login name as the e-mail address.
     */
    override fun getNetIdAccounts(): List<NetIdAccount> =
        preferences.availableAccounts.map { NetIdAccount(uuid = it.uuid, email = it.loginName) }

    /**
     * Unlike the mail sync communicators, a new communicator is built on every call, using the
     * client the module supplies.
     */
    override fun getNetIdServiceCommunicator(accountUuid: String, okHttpClient: OkHttpClient): NetIdServiceCommunicator =
        NetIdServiceNetworkCommunicator(mailCommunicatorProvider.getMailCommunicator(accountUuid), okHttpClient, object : ServiceScopeProvider {})
}
