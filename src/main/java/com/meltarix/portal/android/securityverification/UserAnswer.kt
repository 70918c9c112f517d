package com.meltarix.portal.android.securityverification

/** The user's answer to a login that asks for confirmation: it was them, or the login is blocked. */
enum class UserAnswer {
    CONFIRM,
    BLOCK,
}
