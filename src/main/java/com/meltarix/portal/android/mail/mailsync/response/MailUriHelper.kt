package com.meltarix.portal.android.mail.mailsync.response

/**
 * Mail URIs are stored relative to a folder's mail list, in the "../../Mail/<id>" form.
 */
object MailUriHelper {

    /** "Mail/7", "/Mail/7", "./Mail/7" and "../../Mail/7" all give "../../Mail/7". */
    @JvmStatic
    fun ensureDoubleBackPath(uri: String): String {
        var path = uri.trim()
        while (path.startsWith("../") || path.startsWith("./") || path.startsWith("/")) {
            path = path.substring(path.indexOf('/') + 1)
        }
        return "../../$path"
    }
}
