package com.meltarix.android.pgp.exception

/**
 * A PGP operation failed on the user's private key, e.g. the password does not unlock it.
 */
class PrettyGoodException(message: String, cause: Throwable? = null) : Exception(message, cause)
