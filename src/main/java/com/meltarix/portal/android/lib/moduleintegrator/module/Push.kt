package com.meltarix.portal.android.lib.moduleintegrator.module

/**
 * A module's handler of push messages.
 */
interface Push {

    /** @return whether the message was the module's and is handled */
    fun onMessageReceived(data: Map<String, String>): Boolean
}
