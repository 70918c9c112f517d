package com.meltarix.portal.android.mail.netid.ui

import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView

import com.google.accompanist.web.AccompanistWebViewClient

import timber.log.Timber

class NetIdWebviewClient(
    private val redirectUri: String,
    private val onRedirectRequested: (String) -> Unit,
    private val onError: (NetIdError) -> Unit,
    private val onPageVisible: () -> Unit,
) : AccompanistWebViewClient() {

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?,
    ) {
        // Hide the web view and stop loading when the main frame fails
        if (request?.isForMainFrame == true) {
            view?.run {
                visibility = View.GONE
                stopLoading()
            }
        }
        // Reported for every failed request, subresources included; only main-frame failures hide
        // the view.
        onError(NetIdError.NETID_ERROR_WEB_FLOW)
        super.onReceivedError(view, request, error)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Report requests that target the redirect uri to the listener, which handles them, so the
        // web view does not load them
        if (request?.url.toString().startsWith(redirectUri) && view != null) {
            Timber.d("Intercepted NetID redirect uri")
            onRedirectRequested(request?.url.toString())
            return true
        }

        // Whether any other load proceeds is left to the superclass.
        return super.shouldOverrideUrlLoading(view, request)
    }

    /**
     * Notifies the listener once the page content becomes visible.
     */
    override fun onPageCommitVisible(view: WebView?, url: String?) {
        super.onPageCommitVisible(view, url)
        onPageVisible()
    }
}
