package com.meltarix.portal.mail.maillist.ads

import com.meltarix.portal.android.database.room.entities.InboxAdData
import com.meltarix.portal.android.database.room.entities.MailListEntity
import com.meltarix.portal.mail.maillist.data.MailListCriteoInboxAdItemPlaceholder
import com.meltarix.portal.mail.maillist.data.MailListGoogleInboxAdItemPlaceholder
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.model.MessageType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import timber.log.Timber

/** The kind of an ad row, from the message type of its mail row. */
class AdType(val mailType: String?)

/**
 * The programmatic (Google, Criteo) ad slots of the list. The ad networks are not part of this
 * app, so no ad ever loads: a slot keeps its placeholder row.
 */
class ProgrammaticInboxAdLoaderWrapper {

    /** The ad networks' load events; none come. */
    fun initAdFlow(): Flow<Unit> = emptyFlow()

    fun createAdItem(type: AdType, entity: MailListEntity, ad: InboxAdData): MailListItem? = when {
        MessageType.isGoogleAd(type.mailType) -> MailListGoogleInboxAdItemPlaceholder(entity.id)
        MessageType.isCriteoAd(type.mailType) -> MailListCriteoInboxAdItemPlaceholder(entity.id)
        else -> null
    }

    fun preloadAds(accountId: Long) {
        Timber.d("Programmatic ads of account %d are served by no ad network here", accountId)
    }

    fun cleanUp() = Unit
}
