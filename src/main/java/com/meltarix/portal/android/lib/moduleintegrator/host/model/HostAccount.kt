package com.meltarix.portal.android.lib.moduleintegrator.host.model

/**
 * A mail account of the host app, as the host passes it to its modules.
 */
data class HostAccount(val uuid: String)
