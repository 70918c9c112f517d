package com.meltarix.portal.android.lib.auth

import retrofit2.Response

/**
 * One REST call; [authorization] is the full header value, "Bearer <token>".
 */
fun interface NetworkCallable<T> {

    fun call(authorization: String): Response<T>
}
