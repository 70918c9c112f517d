package com.meltarix.portal.newsletter.webview

/** Whether the newsletter page failed to load in this run; the native list is used then. */
object NewsletterWebHandshakeStatus {
    @Volatile
    var isNewsletterHandshakeFailed: Boolean = false
}
