package com.meltarix.portal.android.mail.netid.ui

import androidx.annotation.StringRes
import com.meltarix.portal.android.mail.netid.R

/**
 * What can end a NetID login early. [oauthError] is the OAuth error code the partner's redirect
 * URI is called with; an error without one cannot be sent back, so the screen just closes.
 * [message] is the snackbar text.
 */
enum class NetIdError(val oauthError: String?, @StringRes val message: Int) {
    NETID_ERROR_UNKNOWN("server_error", R.string.netid_error_unknown),
    NETID_ERROR_WEB_FLOW("server_error", R.string.netid_error_web_flow),
    NETID_ERROR_NETWORK("temporarily_unavailable", R.string.netid_error_network),
    NETID_ERROR_NO_ACCOUNT("login_required", R.string.netid_error_no_account),
    NETID_ERROR_CANCELLED("access_denied", R.string.netid_error_cancelled),
    NETID_ERROR_INVALID_REQUEST(null, R.string.netid_error_invalid_request),
}
