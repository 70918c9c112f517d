package com.meltarix.portal.android.mail.netid.model

/**
 * A mail account that can sign in to NetID: [uuid] names it to the app's network layer, [email]
 * is its login name, shown in the picker and sent as login hint.
 */
data class NetIdAccount(
    val uuid: String,
    val email: String,
    val isDefault: Boolean = false,
)
