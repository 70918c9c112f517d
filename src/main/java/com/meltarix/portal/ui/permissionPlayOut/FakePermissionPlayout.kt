/*
 * Keeps permission playout layers disabled: both flags are compile-time false, and every public
 * method returns false without using its arguments.
 */
package com.meltarix.portal.ui.permissionPlayOut

import android.webkit.WebView
import com.meltarix.portal.account.Account

class FakePermissionPlayout {
    companion object {
        const val fakeSimplePPPLayer = false
        const val fakeBlockingPPPLayer = false
    }

    /**
     * A false result means no layer was shown; neither showSimple nor showBlocking is ever
     * invoked.
     */
    suspend fun showFakePPPLayer(
        account: Account,
        showSimple: (PPPDialogInfoWrapper) -> Unit,
        showBlocking: suspend (Account, String, Usecase, Long) -> Unit
    ): Boolean {
        return false
    }

    fun initWebView(webView: WebView): Boolean {
        return false
    }

    /**
     * Builds settings from fixed test values, with consent email test, purchase flag false and a
     * null funnelId.
     */
    private fun testPPPsettings() = PPPSettings(
        "unused",
        "gmx",
        "mail",
        "app_and/permission",
        "mail_ppp_test",
        "none",
        ConsentParameters(
            "test",
            false,
            "",
            "",
            "",
            null,
            "",
            "",
            "",
            "",
            "",
            "",
            ""
        ),
        "android_mail",
        "mail_ppp_test",
        ""
    )

}
