package com.meltarix.portal.newsletter

import android.content.Context
import com.meltarix.portal.ui.newsletter.LottieColorsProviderImpl
import com.meltarix.portal.ui.newsletter.NewsletterWebViewAdapterImpl

/**
 * Entry point of the newsletter web view. The app calls [init] once at start, and the module keeps
 * what it is handed there for its code to read later.
 */
object NewsletterWebViewModule {

    lateinit var context: Context
        private set

    lateinit var adapter: NewsletterWebViewAdapterImpl
        private set

    lateinit var lottieColorsProvider: LottieColorsProviderImpl
        private set

    fun init(
        context: Context,
        adapter: NewsletterWebViewAdapterImpl,
        lottieColorsProvider: LottieColorsProviderImpl,
    ) {
        this.context = context
        this.adapter = adapter
        this.lottieColorsProvider = lottieColorsProvider
    }
}
