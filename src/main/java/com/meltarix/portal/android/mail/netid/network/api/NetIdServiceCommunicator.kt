/*
 * Declares the suspending call that requests a shared login URL from a follow URL and login hint.
 */
package com.meltarix.portal.android.mail.netid.network.api

import com.meltarix.portal.android.lib.RequestException
import retrofit2.Response

interface NetIdServiceCommunicator {
    @Throws(RequestException::class)
    suspend fun requestSharedLoginUrl(followUrl: String, loginHint: String): Response<SharedLoginUrlResponse>
}
