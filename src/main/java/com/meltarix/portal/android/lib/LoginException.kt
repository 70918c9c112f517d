package com.meltarix.portal.android.lib

/**
 * The account has no token the server accepts; the user has to log in again.
 */
class LoginException(message: String) : Exception(message)
