package com.meltarix.portal.android.mail.netid.ui

import android.os.Message
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.accompanist.web.AccompanistWebChromeClient

/**
 * Hands the URL of every window the page opens (target="_blank", window.open) to [onOpenWindow]
 * instead of opening it in the login web view.
 */
class NetIdWebChromeClient(private val onOpenWindow: (String) -> Unit) : AccompanistWebChromeClient() {

    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        val transport = resultMsg?.obj as? WebView.WebViewTransport ?: return false
        // The new window's URL is only known once it starts loading in a web view of its own.
        val window = WebView(view!!.context)
        window.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(window: WebView, request: WebResourceRequest): Boolean {
                onOpenWindow(request.url.toString())
                window.destroy()
                return true
            }
        }
        transport.webView = window
        resultMsg.sendToTarget()
        return true
    }
}
