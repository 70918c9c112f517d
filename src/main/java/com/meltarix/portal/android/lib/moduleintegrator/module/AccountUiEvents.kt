package com.meltarix.portal.android.lib.moduleintegrator.module

/**
 * What a module's main screen does when the user picks an account in the host's drawer.
 */
interface AccountUiEvents {

    fun onAccountSelected(accountId: Long)
}
