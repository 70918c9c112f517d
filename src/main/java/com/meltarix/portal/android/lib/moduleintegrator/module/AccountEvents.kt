package com.meltarix.portal.android.lib.moduleintegrator.module

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount

/**
 * A module's handler of the host's account events.
 */
interface AccountEvents {

    fun onAccountDeleted(hostAccount: HostAccount)

    fun onAccountAdded(hostAccount: HostAccount)

    fun onTokenRefreshed(hostAccount: HostAccount)

    /** [hostAccount] is null when no account is selected. */
    fun onAccountSelected(hostAccount: HostAccount?)
}
