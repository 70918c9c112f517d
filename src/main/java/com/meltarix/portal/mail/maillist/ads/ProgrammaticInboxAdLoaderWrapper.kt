package com.meltarix.portal.mail.maillist.ads

import com.meltarix.portal.android.database.room.entities.InboxAdData
import com.meltarix.portal.android.database.room.entities.MailListEntity
import com.meltarix.portal.mail.maillist.data.MailListCriteoInboxAdItem
import com.meltarix.portal.mail.maillist.data.MailListCriteoInboxAdItemPlaceholder
import com.meltarix.portal.mail.maillist.data.MailListGoogleInboxAdItem
import com.meltarix.portal.mail.maillist.data.MailListGoogleInboxAdItemPlaceholder
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.model.MessageType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import timber.log.Timber

/** The kind of an ad row, from the message type of its mail row. */
class AdType(val mailType: String?)

/**
 * The programmatic (Google, Criteo) ad slots of the list. The ad networks are not part of this
 * app: a slot shows its placeholder until [onAdLoaded] reports its ad.
 */
class ProgrammaticInboxAdLoaderWrapper {

    private val loadedAds = mutableSetOf<String>()
    private val adEvents = MutableSharedFlow<String>(extraBufferCapacity = 16)

    /** Emits the uuid of every ad that loaded. */
    fun initAdFlow(): Flow<String> = adEvents

    fun createAdItem(type: AdType, entity: MailListEntity, ad: InboxAdData): MailListItem? {
        val loaded = ad.uuid in loadedAds
        return when {
            MessageType.isGoogleAd(type.mailType) ->
                if (loaded) MailListGoogleInboxAdItem(entity.id) else MailListGoogleInboxAdItemPlaceholder(entity.id)
            MessageType.isCriteoAd(type.mailType) ->
                if (loaded) MailListCriteoInboxAdItem(entity.id) else MailListCriteoInboxAdItemPlaceholder(entity.id)
            else -> null
        }
    }

    fun onAdLoaded(uuid: String) {
        loadedAds.add(uuid)
        adEvents.tryEmit(uuid)
    }

    fun preloadAds(accountId: Long) {
        Timber.d("Programmatic ads of account %d are served by no ad network here", accountId)
    }

    fun cleanUp() {
        loadedAds.clear()
    }
}
