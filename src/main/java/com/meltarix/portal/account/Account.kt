package com.meltarix.portal.account

import android.content.Context
import com.meltarix.portal.notifications.NotificationSetting
import de.web.mobile.android.mail.R
import java.security.MessageDigest

/**
 * A mail account. Added through [Preferences.newAccount], saved through [Preferences.saveAccount].
 */
class Account(
    val uuid: String,
    val id: Long,
    val loginName: String,
) {
    /** The OAuth access token the account's REST calls are made with. */
    var accessToken: String? = null

    /** Whether the login created an Android system account for this mail account. */
    var androidAccountCreated: Boolean = false

    /** ETag of the folder list last stored. */
    var foldersEtag: String? = null

    /** Remote ids of the special folders, by folder type (0 inbox, 1 drafts, 2 sent, 3 trash, 5 spam). */
    var specialFolders: Map<Int, String> = emptyMap()

    /** Whether the server keeps a spam folder for this account. */
    var hasSpamFolder: Boolean = false

    /** The login name as a SHA-256 hex digest, for places that must not see the address. */
    val hashedAccountId: String
        get() = MessageDigest.getInstance("SHA-256").digest(loginName.lowercase().toByteArray())
            .joinToString("") { "%02x".format(it) }

    /** How the account's mail notifications alert. */
    val notificationSetting: NotificationSetting = NotificationSetting()

    /** The account's mail notification channel and its group (not the account uuid: those ids were replaced). */
    val notificationChannelId: String
        get() = "mail_$uuid"

    val notificationChannelGroupId: String
        get() = "group_$uuid"

    /** Numbers the account's notification ids apart from other accounts'. */
    val accountNumber: Int
        get() = id.toInt()

    fun hasAndroidAccount(): Boolean = androidAccountCreated

    /** The Android account this mail account stands for, built without asking AccountManager. */
    fun getShallowAndroidAccount(context: Context): android.accounts.Account =
        android.accounts.Account(loginName, context.getString(R.string.account_type))

    override fun toString(): String = "Account(id=$id, uuid=$uuid)"
}
