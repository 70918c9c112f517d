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

    /** Whether the account's mail server sorts its inbox into One Inbox categories. */
    var isOneInboxActive: Boolean = false

    /** Whether the user chose to see the inbox sorted by categories. */
    var isOneInboxChosen: Boolean = false

    /** Whether the list shows the category rows above the smart inbox's mails. */
    var isCategoryNavigationExpanded: Boolean = true

    /** Whether the user chose to see the newsletter folder as the newsletter web page. */
    var isNewsletterWebViewUserEnabled: Boolean = false
        private set

    fun setIsNewsletterWebViewUserEnabled(enabled: Boolean) {
        isNewsletterWebViewUserEnabled = enabled
    }

    /** The test group the account's configuration put it in; filed with its feedback. */
    var testgroupString: String? = null

    /** The login name as a SHA-256 hex digest, for places that must not see the address. */
    val hashedAccountId: String
        get() = MessageDigest.getInstance("SHA-256").digest(loginName.lowercase().toByteArray())
            .joinToString("") { "%02x".format(it) }

    /** The account's mail address: its login name. */
    val email: String?
        get() = loginName

    /**
     * The brand the account's mail domain belongs to: 0 GMX (Germany, Austria, Switzerland),
     * 1 WEB.DE, 2 mail.com, 3 1&1, 6 GMX international; -1 for a domain of no brand.
     */
    val brand: Int
        get() = BRANDS_BY_DOMAIN[loginName.substringAfter('@').lowercase()] ?: -1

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

    private companion object {
        val BRANDS_BY_DOMAIN = mapOf(
            "gmx.de" to 0, "gmx.net" to 0, "gmx.at" to 0, "gmx.ch" to 0,
            "web.de" to 1,
            "mail.com" to 2,
            "online.de" to 3, "1und1.de" to 3,
            "gmx.com" to 6, "gmx.es" to 6, "gmx.fr" to 6, "gmx.co.uk" to 6,
        )
    }
}
