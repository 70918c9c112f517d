/*
 * Dagger module that supplies the mail communicator provider and three OkHttp clients. A base
 * client holds the connection pool, the timeouts and a RequestsInterceptor. The unqualified client
 * and the non-redirect client are each derived from it with newBuilder, so they keep those
 * settings and share its connection pool. The unqualified client also adds every interceptor from
 * a multibound Set<Interceptor>, which the @ElementsIntoSet methods here fill: traffic control
 * always, and app monitoring only while its feature is enabled.
 */
package com.meltarix.portal.injection.modules;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.meltarix.portal.android.lib.rest.RequestsInterceptor;
import com.meltarix.portal.appmon.MailAppMonProxy;
import com.meltarix.portal.featuretoggle.FeatureEnum;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.manager.TrafficControlProvider;
import com.meltarix.portal.network.AppMonNetworkInterceptor;
import com.meltarix.portal.network.MailCommunicatorProvider;
import com.meltarix.portal.network.TrafficControlInterceptor;

import dagger.Module;
import dagger.Provides;
import dagger.multibindings.ElementsIntoSet;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Module providing the mail communicator provider, the OkHttp clients and their interceptors.
 */
@Module
@SuppressLint("LogNotTimber")
public class NetworkModule {

    /**
     * Up to 5 idle connections stay in the pool, each kept for KEEP_ALIVE_DURATION; that value is
     * in minutes, a unit chosen where the pool is built.
     */
    private static final int MAX_IDLE_CONNECTIONS = 5;
    private static final int KEEP_ALIVE_DURATION = 5;
    /**
     * Applied in seconds to connect, read and write each, so each of those phases may take up to
     * 32 seconds on its own.
     */
    private static final int OKHTTP_DEFAULT_TIMEOUT = 32;

    @Provides
    MailCommunicatorProvider provideMailCommunicatorProvider() {
        return new MailCommunicatorProvider();
    }

    @Provides
    @Named("baseOkHttpClient")
    OkHttpClient providesBaseOkHttpClient(final Context context) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectionPool(new ConnectionPool(MAX_IDLE_CONNECTIONS, KEEP_ALIVE_DURATION, TimeUnit.MINUTES))
                .writeTimeout(OKHTTP_DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(OKHTTP_DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(OKHTTP_DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(new RequestsInterceptor(context));
        return builder.build();
    }

    @Provides
    OkHttpClient provideOkHttpClient(@Named("baseOkHttpClient") final OkHttpClient okHttpBaseClient, final Set<Interceptor> interceptors) {
        // Interceptors from the set are appended after the base client's RequestsInterceptor, so
        // that one always runs first in the application interceptor chain.
        final OkHttpClient.Builder builder = okHttpBaseClient.newBuilder();
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        return builder.build();
    }

    @Provides
    @Named("nonRedirectOkHttpClient")
    OkHttpClient provideNonRedirectOkHttpClient(@Named("baseOkHttpClient") final OkHttpClient okHttpBaseClient) {
        return okHttpBaseClient.newBuilder().followRedirects(false).build();
    }

    @Provides
    @ElementsIntoSet
    Set<Interceptor> provideAppMonInterceptor(MailAppMonProxy mailAppMonProxy, FeatureManager featureManager) {
        // The explicit type argument keeps both branches typed as Set<Interceptor>. An empty set
        // contributes nothing, so with the feature off the client gets no app-monitoring
        // interceptor.
        return featureManager.isFeatureEnabled(FeatureEnum.APP_MON)
                ? Collections.singleton(new AppMonNetworkInterceptor(mailAppMonProxy))
                : Collections.<Interceptor>emptySet();
    }

    @Provides
    @ElementsIntoSet
    Set<Interceptor> provideHttpLoggingInterceptor() {
        return Collections.emptySet();
    }

    @SuppressWarnings("unused")
    private static void logHttpMessage(final String message) {
        Log.v("HttpLogger", message);
    }

    @Provides
    @ElementsIntoSet
    Set<Interceptor> provideTrafficControlInterceptor(final TrafficControlProvider trafficControlProvider, MailAppMonProxy mailAppMonProxy, FeatureManager featureManager) {
        return Collections.singleton(new TrafficControlInterceptor(trafficControlProvider, mailAppMonProxy, featureManager));
    }
}
