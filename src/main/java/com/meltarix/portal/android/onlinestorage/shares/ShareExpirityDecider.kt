package com.meltarix.portal.android.onlinestorage.shares

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Share

/** Decides whether a share link has run out. */
class ShareExpirityDecider {

    fun isExpired(share: Share): Boolean = share.expirationDate?.let { it <= System.currentTimeMillis() } ?: false
}
