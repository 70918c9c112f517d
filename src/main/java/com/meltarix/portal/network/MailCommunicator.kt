package com.meltarix.portal.network

import android.content.Context
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.lib.LoginException
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.lib.auth.NetworkCallable
import com.meltarix.portal.android.lib.rest.PacExposer
import com.meltarix.portal.android.lib.retrofit.RetrofitServiceBuilder
import com.meltarix.portal.network.responses.NextForcedLayerResponse
import de.web.mobile.android.mail.R
import java.io.IOException
import retrofit2.Response

/**
 * Makes the authenticated REST calls of one account: hands each call the account's token as
 * "Bearer <token>" and turns network and login failures into [RequestException]s.
 */
class MailCommunicator(
    val context: Context,
    private val accountUuid: String,
    private val preferences: Preferences,
) {

    /** The account's endpoints, or null for an account this app does not know. */
    fun requestPAC(): PacExposer? = preferences.getAccount(accountUuid)?.let {
        object : PacExposer {
            override val mailServiceBaseUri = context.getString(R.string.mail_service_base_url)
            override val accountInfoBaseUri = context.getString(R.string.account_info_base_url)
            override val accountInfoServiceUri = context.getString(R.string.account_info_service_url)
            override val pgpDirectoryBaseUri = context.getString(R.string.pgp_directory_base_url)
            override val pgpServiceUri = context.getString(R.string.pgp_service_url)
            override val securityNotificationLoginMetadata = context.getString(R.string.security_notification_login_metadata_url)
            override val securityNotificationAnswersUri = context.getString(R.string.security_notification_answers_url)
            override val netIdSharedLoginUri = context.getString(R.string.netid_shared_login_base_url)
        }
    }

    @Throws(RequestException::class)
    fun <T> executeNetworkCall(callable: NetworkCallable<T>, serviceScopeProvider: ServiceScopeProvider): Response<T> {
        val token = preferences.getAccount(accountUuid)?.accessToken
            ?: throw RequestException("No token for account $accountUuid", LoginException("Not logged in"))
        val response = try {
            callable.call("Bearer $token")
        } catch (e: IOException) {
            throw RequestException("Request of account $accountUuid failed", e)
        }
        if (response.code() == 401) {
            throw RequestException("Token rejected", LoginException("The server rejected the token of $accountUuid"))
        }
        return response
    }

    private val permissionPlayOutService: PermissionPlayOutService by lazy {
        RetrofitServiceBuilder(context, context.getString(R.string.ppp_service_base_url)).build(PermissionPlayOutService::class.java)
    }

    /** An access token of the consent layer (PPP) that stays valid for at least [tokenExpiryThreshold] ms. */
    @Throws(RequestException::class)
    fun getPPPAccessToken(tokenExpiryThreshold: Long): String {
        val response = executeNetworkCall({ permissionPlayOutService.requestAccessToken(it, tokenExpiryThreshold) }, PermissionPlayOutScope)
        return response.body()?.accessToken ?: throw RequestException("No PPP access token: HTTP ${response.code()}")
    }

    /** The consent layer the server forces next for this account. */
    @Throws(RequestException::class)
    fun getNextShowLayer(): Response<NextForcedLayerResponse> =
        executeNetworkCall({ permissionPlayOutService.getNextShowLayer(it) }, PermissionPlayOutScope)

    /** The consent layer's page, with a "<mobileOs>" placeholder for the OS. */
    fun getPPPLandingUri(): String? = context.getString(R.string.ppp_landing_uri)

    private object PermissionPlayOutScope : ServiceScopeProvider
}
