package com.meltarix.portal.account

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

/**
 * The app's preferences and the mail accounts kept in them.
 */
class Preferences(private val context: Context) {

    private val accountStore: SharedPreferences =
        context.getSharedPreferences("accounts", Context.MODE_PRIVATE)

    private val accountsByUuid: MutableMap<String, Account> by lazy {
        accountStore.getString(KEY_UUIDS, "")!!.split(',').filter { it.isNotEmpty() }
            .associateWithTo(LinkedHashMap()) { loadAccount(it) }
    }

    /** The app-wide default preferences, where the debug flags live. */
    fun getPreferences(): SharedPreferences =
        context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)

    /** The accounts, in the order they were added. */
    val accounts: List<Account>
        @Synchronized get() = accountsByUuid.values.toList()

    /** Every account that can be used; kept in the order they were added. */
    val availableAccounts: Collection<Account>
        get() = accounts

    @Synchronized
    fun getAccount(accountId: Long): Account? = accountsByUuid.values.firstOrNull { it.id == accountId }

    @Synchronized
    fun getAccount(accountUuid: String): Account? = accountsByUuid[accountUuid]

    /** Adds and saves a new account. */
    @Synchronized
    fun newAccount(loginName: String): Account {
        val id = accountStore.getLong(KEY_NEXT_ID, 1L)
        val account = Account(UUID.randomUUID().toString(), id, loginName)
        accountStore.edit().putLong(KEY_NEXT_ID, id + 1).apply()
        accountsByUuid[account.uuid] = account
        saveAccount(account)
        return account
    }

    /** Adds and saves a new account logged in with [accessToken]. */
    @Synchronized
    fun newAccount(loginName: String, accessToken: String): Account =
        newAccount(loginName).also { it.accessToken = accessToken; saveAccount(it) }

    @Synchronized
    fun saveAccount(account: Account) {
        val p = "${account.uuid}."
        accountStore.edit()
            .putString(KEY_UUIDS, accountsByUuid.keys.joinToString(","))
            .putLong(p + "id", account.id)
            .putString(p + "loginName", account.loginName)
            .putString(p + "accessToken", account.accessToken)
            .putBoolean(p + "androidAccount", account.androidAccountCreated)
            .putString(p + "foldersEtag", account.foldersEtag)
            .putString(p + "specialFolders", account.specialFolders.entries.joinToString(",") { "${it.key}=${it.value}" })
            .putBoolean(p + "hasSpamFolder", account.hasSpamFolder)
            .apply()
    }

    @Synchronized
    fun deleteAccount(accountUuid: String) {
        accountsByUuid.remove(accountUuid)
        val editor = accountStore.edit().putString(KEY_UUIDS, accountsByUuid.keys.joinToString(","))
        accountStore.all.keys.filter { it.startsWith("$accountUuid.") }.forEach { editor.remove(it) }
        editor.apply()
    }

    private fun loadAccount(uuid: String): Account {
        val p = "$uuid."
        return Account(uuid, accountStore.getLong(p + "id", 0L), accountStore.getString(p + "loginName", "")!!).apply {
            accessToken = accountStore.getString(p + "accessToken", null)
            androidAccountCreated = accountStore.getBoolean(p + "androidAccount", false)
            foldersEtag = accountStore.getString(p + "foldersEtag", null)
            specialFolders = accountStore.getString(p + "specialFolders", "")!!.split(',').filter { it.contains('=') }
                .associate { it.substringBefore('=').toInt() to it.substringAfter('=') }
            hasSpamFolder = accountStore.getBoolean(p + "hasSpamFolder", false)
        }
    }

    private companion object {
        const val KEY_UUIDS = "accountUuids"
        const val KEY_NEXT_ID = "nextAccountId"
    }
}
