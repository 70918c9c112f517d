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

    @Synchronized
    fun getAccount(accountId: Long): Account? = accountsByUuid.values.firstOrNull { it.id == accountId }

    @Synchronized
    fun getAccount(accountUuid: String): Account? = accountsByUuid[accountUuid]

    /** Adds and saves a new account. */
    @Synchronized
    fun newAccount(loginName: String): Account {
        val id = accountStore.getLong(KEY_NEXT_ID, 1L)
        val account = Account(UUID.randomUUID().toString(), id, loginName)
        accountsByUuid[account.uuid] = account
        accountStore.edit()
            .putLong(KEY_NEXT_ID, id + 1)
            .putString(KEY_UUIDS, accountsByUuid.keys.joinToString(","))
            .putLong(account.uuid + ".id", account.id)
            .putString(account.uuid + ".loginName", account.loginName)
            .apply()
        return account
    }

    private fun loadAccount(uuid: String): Account =
        Account(uuid, accountStore.getLong("$uuid.id", 0L), accountStore.getString("$uuid.loginName", "")!!)

    private companion object {
        const val KEY_UUIDS = "accountUuids"
        const val KEY_NEXT_ID = "nextAccountId"
    }
}
