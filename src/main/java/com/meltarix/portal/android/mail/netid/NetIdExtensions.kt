/*
 * Picks the account flagged as default from a list, falling back to the first entry.
 */
package com.meltarix.portal.android.mail.netid

import com.meltarix.portal.android.mail.netid.model.NetIdAccount

fun List<NetIdAccount>.getDefaultOrFirst(): NetIdAccount? {
    // If several accounts are flagged default, the earliest one wins; an empty list yields null.
    return find { it.isDefault } ?: firstOrNull()
}
