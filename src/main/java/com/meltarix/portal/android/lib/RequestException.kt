package com.meltarix.portal.android.lib

/**
 * A REST call could not be made or completed. [innerException] is what stopped it: an
 * [java.io.IOException] for network trouble, a [LoginException] when the account has no valid
 * token.
 */
class RequestException(
    message: String,
    val innerException: Throwable? = null,
) : Exception(message, innerException)
