/*
 * Dagger module that feeds four objects built elsewhere (application context, HTTP client,
 * NetIdModuleAdapter and tracker) into the NetIdScope graph. Each provider simply returns the
 * instance given to the constructor, so nothing is created here and every consumer in that scope
 * shares the caller's objects. The module must be built with all four values before the component
 * is assembled.
 */
package com.meltarix.portal.android.mail.netid.di

import android.content.Context
import com.meltarix.portal.android.mail.netid.NetIdModuleAdapter
import com.meltarix.portal.android.mail.netid.NetIdScope
import com.meltarix.portal.android.mail.tracking.Tracker
import dagger.Module
import dagger.Provides
import okhttp3.OkHttpClient

@Module
class NetIdInjectionModule(
    private val appContext: Context,
    private val okHttpClient: OkHttpClient,
    private val moduleAdapter: NetIdModuleAdapter,
    private val tracker: Tracker
) {

    /**
     * NetIdScope ties each binding to the scoped component's lifetime.
     */
    @NetIdScope
    @Provides
    fun provideAppContext(): Context = appContext

    @NetIdScope
    @Provides
    fun provideOkHttpClient(): OkHttpClient = okHttpClient

    @NetIdScope
    @Provides
    fun provideNetIdModuleAdapter(): NetIdModuleAdapter = moduleAdapter

    @NetIdScope
    @Provides
    fun provideTracker(): Tracker = tracker
}
