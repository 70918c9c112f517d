/*
 * Builds the online-storage REST client for Dagger. An interceptor adds the app headers to each
 * request, Jackson with Kotlin support maps the JSON, and the base URL comes from a string
 * resource.
 */
package com.meltarix.portal.android.onlinestorage.injection

import android.content.Context
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.meltarix.portal.android.lib.rest.HeaderProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SmartDriveRestInterface
import dagger.Module
import dagger.Provides
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

@Module
class OnlineStorageModule {

    /** The REST client of the online-storage service; every request carries the app's headers. */
    @Provides
    fun provideSmartDriveRestInterface(
        context: Context,
        okHttpClient: OkHttpClient,
        headerProvider: HeaderProvider,
    ): SmartDriveRestInterface {
        // newBuilder shares the given client's pool and dispatcher, but only this copy gets the
        // interceptor.
        val client = okHttpClient.newBuilder()
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                // Headers are fetched again for each request, so changed values reach the next
                // call; header() replaces any header of the same name.
                headerProvider.getHeaders().forEach { (name, value) -> request.header(name, value) }
                chain.proceed(request.build())
            }
            .build()
        // Unknown JSON fields are skipped, so fields the service adds do not break parsing.
        val objectMapper = ObjectMapper()
            .registerModule(KotlinModule.Builder().build())
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        return Retrofit.Builder()
            .baseUrl(context.getString(R.string.online_storage_base_url))
            .client(client)
            .addConverterFactory(JacksonConverterFactory.create(objectMapper))
            .build()
            .create(SmartDriveRestInterface::class.java)
    }
}
