package com.meltarix.portal.android.mail.netid.network

/**
 * The query parameters of the NetID authorize request the app is started with (OAuth 2 / OpenID
 * Connect names).
 */
enum class NetIdQueryParameters(val value: String) {
    CLIENT_ID("client_id"),
    REDIRECT_URI("redirect_uri"),
    STATE("state"),
    PROMPT("prompt"),
    LOGIN_HINT("login_hint"),
}
