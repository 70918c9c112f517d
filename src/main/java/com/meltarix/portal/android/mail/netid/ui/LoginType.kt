package com.meltarix.portal.android.mail.netid.ui

/**
 * SOFT_LOGIN signs in without the user seeing the NetID page; HARD_LOGIN shows the page once it
 * has rendered, for the user to go on there.
 */
enum class LoginType {
    SOFT_LOGIN,
    HARD_LOGIN,
}
