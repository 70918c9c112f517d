package com.meltarix.portal.network

import com.meltarix.portal.network.responses.NextForcedLayerResponse
import com.meltarix.portal.network.responses.PPPAccessTokenResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The consent service behind the consent layer (PPP).
 */
interface PermissionPlayOutService {

    /** A layer token valid for at least [validity] ms. */
    @POST("token")
    fun requestAccessToken(@Header("Authorization") authorization: String, @Query("validity") validity: Long): Response<PPPAccessTokenResponse>

    @GET("nextShowLayer")
    fun getNextShowLayer(@Header("Authorization") authorization: String): Response<NextForcedLayerResponse>
}
