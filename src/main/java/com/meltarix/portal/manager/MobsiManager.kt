package com.meltarix.portal.manager

import com.meltarix.portal.account.Account
import java.util.Locale

/**
 * Facts about an account's address.
 */
class MobsiManager(private val account: Account) {

    /**
     * The ISO country code of the account's address, taken from the country domain of its mail
     * address ("uk" is "gb"); empty for a generic domain such as ".com" or ".net".
     */
    val addressCountryIso: String
        get() {
            val topLevelDomain = account.email.orEmpty().substringAfterLast('.', "").lowercase(Locale.ROOT)
            return when {
                topLevelDomain == "uk" -> "gb"
                topLevelDomain.length == 2 -> topLevelDomain
                else -> ""
            }
        }
}
