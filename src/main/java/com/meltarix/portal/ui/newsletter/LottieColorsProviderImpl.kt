package com.meltarix.portal.ui.newsletter

/**
 * The colours of the newsletter web view's Lottie animations, handed to
 * [com.meltarix.portal.newsletter.NewsletterWebViewModule.init].
 */
class LottieColorsProviderImpl
