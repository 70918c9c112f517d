package com.meltarix.portal.mail.maillist.view

/** Turns the newsletter web view on for the account shown. */
interface NewsletterWebviewSubscriptionListener {
    fun subscribeToNewsletterWebview()
}
