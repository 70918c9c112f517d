package com.meltarix.portal.account

import java.security.MessageDigest

/**
 * A mail account. Added through [Preferences.newAccount].
 */
class Account(
    val uuid: String,
    val id: Long,
    val loginName: String,
) {
    /** The login name as a SHA-256 hex digest, for places that must not see the address. */
    val hashedAccountId: String
        get() = MessageDigest.getInstance("SHA-256").digest(loginName.lowercase().toByteArray())
            .joinToString("") { "%02x".format(it) }

    override fun toString(): String = "Account(id=$id, uuid=$uuid)"
}
