package com.meltarix.portal.newsletter.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.model.Folder
import com.meltarix.portal.newsletter.webview.NewsletterWebHandshakeStatus
import com.meltarix.portal.ui.main.AccountIdProvider
import de.web.mobile.android.mail.R

/** Told when the newsletter page cannot be shown, so the newsletters open in the mail list. */
interface NewsletterWebViewLoadFailureListener {
    fun fallBackToNativeNewsletter()
}

/**
 * The account's newsletters as the newsletter page shows them (the app's newsletter_webview_url,
 * loaded with the account's token). If the page fails, the parent falls back to the mail list.
 */
class NewsletterWebViewFragment : Fragment(), AccountIdProvider {

    override val currentAccountId: Long
        get() = requireArguments().getLong(ARG_ACCOUNT_ID, -333L)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(requireContext()).apply {
            id = R.id.newsletter_webview
            webViewClient = object : WebViewClient() {
                @Deprecated("Deprecated in Java")
                override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) = onLoadFailed()

                override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                    if (request.isForMainFrame) onLoadFailed()
                }
            }
            val token = ComponentProvider.getApplicationComponent().preferences.getAccount(currentAccountId)?.accessToken
            loadUrl(getString(R.string.newsletter_webview_url), mapOf("Authorization" to "Bearer $token"))
        }

    private fun onLoadFailed() {
        NewsletterWebHandshakeStatus.isNewsletterHandshakeFailed = true
        (parentFragment as? NewsletterWebViewLoadFailureListener)?.fallBackToNativeNewsletter()
    }

    companion object {
        private const val ARG_ACCOUNT_ID = "NewsletterWebViewFragment.AccountId"

        /** The page lists all of the account's newsletters, whichever newsletter [folder] was picked. */
        @Suppress("UNUSED_PARAMETER")
        fun newInstance(accountId: Long, folder: Folder) = NewsletterWebViewFragment().apply {
            arguments = bundleOf(ARG_ACCOUNT_ID to accountId)
        }
    }
}
