/*
 * Builds each service on its base URL with a Jackson converter and a call adapter that blocks, so
 * callers must stay off the main thread. Set a client before build; without one, each build makes
 * a new client whose only interceptor is RequestsInterceptor.
 */
package com.meltarix.portal.android.lib.retrofit

import android.content.Context
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.meltarix.portal.android.lib.rest.RequestsInterceptor
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

/**
 * Builds Retrofit services whose methods return [Response] directly (no suspend, no Call): each
 * call runs synchronously on the caller's thread. Bodies are read and written with Jackson.
 */
class RetrofitServiceBuilder(private val context: Context, private val baseUrl: String) {

    private var okHttpClient: OkHttpClient? = null

    /**
     * Replaces the default client, so the User-Agent interceptor is gone unless the given client
     * adds it; returns this for chaining.
     */
    fun setOkHttpClient(client: OkHttpClient): RetrofitServiceBuilder {
        okHttpClient = client
        return this
    }

    fun <T> build(service: Class<T>): T = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient ?: OkHttpClient.Builder().addInterceptor(RequestsInterceptor(context)).build())
        .addCallAdapterFactory(SynchronousCallAdapterFactory)
        .addConverterFactory(JacksonConverterFactory.create(objectMapper))
        .build()
        .create(service)

    private object SynchronousCallAdapterFactory : CallAdapter.Factory() {
        override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            // Returning null lets Retrofit try other factories; a raw Response has no body type to
            // read.
            if (getRawType(returnType) != Response::class.java || returnType !is ParameterizedType) return null
            // For Response<MailMetaInfo> this is MailMetaInfo, the type the Jackson converter
            // reads.
            val bodyType = getParameterUpperBound(0, returnType)
            return object : CallAdapter<Any, Response<Any>> {
                override fun responseType(): Type = bodyType
                // execute() blocks and throws IOException on network failure, which reaches the
                // service method's caller.
                override fun adapt(call: Call<Any>): Response<Any> = call.execute()
            }
        }
    }

    companion object {
        /**
         * All builders share this mapper: unknown JSON fields are skipped, and the Kotlin module
         * lets Jackson build data classes.
         */
        private val objectMapper: ObjectMapper = ObjectMapper().registerKotlinModule()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    }
}
