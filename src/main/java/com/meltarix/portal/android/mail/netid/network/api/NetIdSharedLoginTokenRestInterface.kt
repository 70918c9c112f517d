package com.meltarix.portal.android.mail.netid.network.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * NetID's shared-login service: trades an account's access token for a URL that signs the
 * account in on the web and then follows on to the given URL.
 */
interface NetIdSharedLoginTokenRestInterface {

    @POST("sharedlogin")
    fun sharedLoginUrl(@Body payload: SharedLoginPayload): Response<SharedLoginUrlResponse>
}
