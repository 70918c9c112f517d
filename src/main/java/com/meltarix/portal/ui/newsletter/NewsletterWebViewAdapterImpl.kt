package com.meltarix.portal.ui.newsletter

/**
 * The app's side of the newsletter web view module, handed to
 * [com.meltarix.portal.newsletter.NewsletterWebViewModule.init].
 */
class NewsletterWebViewAdapterImpl
