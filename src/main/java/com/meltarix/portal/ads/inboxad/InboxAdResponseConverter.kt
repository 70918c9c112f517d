/*
 * Turns backend inbox ad responses into InboxAdData records ready for the database, each paired
 * with its image URLs. convertInboxAdResponses checks each response against the companion validity
 * rules in turn. A regular inbox ad becomes one record built from its own fields. A Google or
 * Criteo IBA becomes a record whose text and icon fields hold the provider name, followed by an
 * optional fallback record linked to it through parentAdUid. Responses that pass no check are
 * logged and dropped, and every record built keeps at most maxNumberOfMultiTrackingUrls URLs in
 * each tracking list.
 */
package com.meltarix.portal.ads.inboxad

import com.meltarix.portal.android.database.room.entities.InboxAdData
import com.meltarix.portal.manager.AdvertisementConfigBlock
import com.meltarix.portal.model.MessageType
import okhttp3.internal.toImmutableList
import timber.log.Timber

/**
 * Convert the inbox ad response data class to inner inbox ad data class persisted in the database.
 */
class InboxAdResponseConverter(private val advertisementConfigBlock: AdvertisementConfigBlock) {

    /**
     * Convert the list of inbox ad response to the list of inner inbox ad data class persisted in the database.
     * Including the fallback advertisements of the inbox ads.
     *
     * @param inboxAdResponses The response from backend.
     * @param accountUuid The uuid of current account.
     */
    fun convertInboxAdResponses(
        inboxAdResponses: List<InboxAdResponse>,
        accountUuid: String,
        folderType: String
    ): List<InboxAdDataWithImages> {
        // Output keeps the input order, and an IBA's fallback always comes directly after its
        // parent record.
        val inboxAdDataWithImages: MutableList<InboxAdDataWithImages> = mutableListOf()
        for (inboxAdResponse in inboxAdResponses) {
            // The branches are tried in order, so a response that passes isValidInboxAd is
            // converted as a regular ad even if it would also pass an IBA check.
            when {
                inboxAdResponse.isValidInboxAd() -> {
                    Timber.d("Valid inbox ad with type ${inboxAdResponse.type}")
                    // isValidInboxAd has already required a non-null position, so this assertion
                    // cannot throw here.
                    val position = inboxAdResponse.position!!/*check in isValidInboxAd*/
                    inboxAdDataWithImages.add(
                        convertInboxAdResponse(
                            inboxAdResponse = inboxAdResponse,
                            position = position,
                            accountUuid = accountUuid,
                            folderType = folderType
                        )
                    )
                }
                inboxAdResponse.isValidGoogleIBA() -> {
                    Timber.d("Valid inbox ad with type ${inboxAdResponse.type}")
                    // Adds one or two entries: the placeholder record, then its fallback if the
                    // response carries a valid one.
                    inboxAdDataWithImages.addAll(convertInboxAdResponse(inboxAdResponse, accountUuid, GOOGLE_PLACEHOLDER, folderType))
                }
                inboxAdResponse.isValidCriteoIBA() -> {
                    Timber.d("Valid inbox ad with type ${inboxAdResponse.type}")
                    inboxAdDataWithImages.addAll(convertInboxAdResponse(inboxAdResponse, accountUuid, CRITEO_PLACEHOLDER, folderType))
                }
                else -> Timber.d("Invalid inbox ad with type ${inboxAdResponse.type}")
            }
        }
        return inboxAdDataWithImages
    }

    /**
     * Copies the response's own fields, turning nulls into "", empty collections or 0L. A position
     * on the response wins over the parameter: a fallback with no position whose parent sits at 4
     * gets 4, but a fallback carrying 7 keeps 7. isFallback feeds both isValidIba and isFallback,
     * and showVisuals is always false on this path.
     */
    private fun convertInboxAdResponse(
        inboxAdResponse: InboxAdResponse,
        accountUuid: String,
        isFallback: Boolean = false,
        position: Int,
        folderType: String,
        parentAdUid: String = ""
    ): InboxAdDataWithImages {
        // Each tracking list is cut with take. With a limit of 3, five display URLs become the
        // first three, and a list of two stays whole.
        val maxNumberOfUrls = advertisementConfigBlock.maxNumberOfMultiTrackingUrls
        val inboxAdData = InboxAdData(
            position = inboxAdResponse.position ?: position,
            sender = inboxAdResponse.sender ?: "",
            subject = inboxAdResponse.subject ?: "",
            preview = inboxAdResponse.preview ?: "",
            promotext = inboxAdResponse.promotext ?: "",
            type = MessageType.fromInboxAdResponse(inboxAdResponse.type),
            contentUrl = inboxAdResponse.contentUrl ?: "",
            optoutUrl = inboxAdResponse.optoutUrl ?: "",
            targeting = inboxAdResponse.targeting ?: emptyMap(),
            expiresAt = inboxAdResponse.expiresAt?.time
                ?: 0L,
            highIconUri = inboxAdResponse.icons?.highUri
                ?: "",
            avatarIconUri = inboxAdResponse.icons?.avatarIconUri
                ?: "",
            deleteResponseUrls = inboxAdResponse.measurePoints?.deleteUrls?.take(
                maxNumberOfUrls
            ) ?: emptyList(),
            displayResponseUrls = inboxAdResponse.measurePoints?.displayUrls?.take(
                maxNumberOfUrls
            ) ?: emptyList(),
            clickResponseUrls = inboxAdResponse.measurePoints?.clickUrls?.take(
                maxNumberOfUrls
            ) ?: emptyList(),
            accountUuid = accountUuid,
            isValidIba = isFallback,
            isFallback = isFallback,
            campaignId = inboxAdResponse.campaignId ?: "",
            bannerId = inboxAdResponse.bannerId ?: "",
            folderType = folderType,
            closeButtonDelay = inboxAdResponse.playOutPlatformParameters?.closeButtonDelay
                ?: 0L,
            showVisuals = false,
            parentAdUid = parentAdUid
        )
        // Image entries whose adImage is null are skipped rather than stored as blanks.
        val adImages = inboxAdResponse.adImages?.contents?.mapNotNull { it.adImage } ?: emptyList()

        return InboxAdDataWithImages(inboxAdData, adImages)
    }

    /**
     * Returns an immutable list with the placeholder record first and, if present, its fallback
     * second.
     */
    private fun convertInboxAdResponse(
        inboxAdResponse: InboxAdResponse,
        accountUuid: String,
        placeHolder: String,
        folderType: String
    ): List<InboxAdDataWithImages> {
        val result = mutableListOf<InboxAdDataWithImages>()

        val inboxAd = createInboxAdData(inboxAdResponse, accountUuid, placeHolder, folderType)
        result.add(inboxAd)

        // The parent must be built first, because its uuid becomes the fallback's parentAdUid.
        val fallback = extractFallback(inboxAdResponse, accountUuid, folderType, parentAdUid = inboxAd.adData.uuid)
        if (fallback != null) result.add(fallback)

        return result.toImmutableList()
    }

    private fun createInboxAdData(
        inboxAdResponse: InboxAdResponse,
        accountUuid: String,
        placeHolder: String,
        folderType: String
    ): InboxAdDataWithImages {
        val maxNumberOfUrls = advertisementConfigBlock.maxNumberOfMultiTrackingUrls
        // Relies on the caller having passed isValidGoogleIBA or isValidCriteoIBA, both of which
        // require a non-null position.
        val position = inboxAdResponse.position!!

        // The provider name fills every displayed text and icon field. isValidIba is false here,
        // unlike a fallback record, and showVisuals follows the response, defaulting to false.
        val inboxAdData = InboxAdData(
            position = position,
            sender = placeHolder,
            subject = placeHolder,
            preview = placeHolder,
            promotext = placeHolder,
            type = MessageType.fromInboxAdResponse(inboxAdResponse.type),
            contentUrl = inboxAdResponse.contentUrl ?: "",
            optoutUrl = inboxAdResponse.optoutUrl ?: "",
            targeting = inboxAdResponse.targeting ?: emptyMap(),
            expiresAt = inboxAdResponse.expiresAt?.time
                ?: 0L,
            highIconUri = placeHolder,
            avatarIconUri = placeHolder,
            deleteResponseUrls = inboxAdResponse.measurePoints?.deleteUrls?.take(
                maxNumberOfUrls
            ) ?: emptyList(),
            displayResponseUrls = inboxAdResponse.measurePoints?.displayUrls?.take(
                maxNumberOfUrls
            ) ?: emptyList(),
            clickResponseUrls = inboxAdResponse.measurePoints?.clickUrls?.take(
                maxNumberOfUrls
            ) ?: emptyList(),
            accountUuid = accountUuid,
            isValidIba = false,
            campaignId = inboxAdResponse.campaignId ?: "",
            bannerId = inboxAdResponse.bannerId ?: "",
            folderType = folderType,
            closeButtonDelay = inboxAdResponse.playOutPlatformParameters?.closeButtonDelay
                ?: 0L,
            showVisuals = inboxAdResponse.showVisuals ?: false
        )
        val adImages = inboxAdResponse.adImages?.contents?.mapNotNull { it.adImage } ?: emptyList()

        return InboxAdDataWithImages(inboxAdData, adImages)
    }

    private fun extractFallback(
        inboxAdResponse: InboxAdResponse,
        accountUuid: String,
        folderType: String,
        parentAdUid: String
    ): InboxAdDataWithImages? {
        // A fallback needs only contentUrl, sender and subject; its type and position are not
        // checked.
        val adFallbackResponse = inboxAdResponse.fallback
        // we only try to create fallback, if there is valid data
        if (adFallbackResponse != null && adFallbackResponse.isValidFallbackAd()) {
            // The parent's position is passed on and is used only when the fallback has no
            // position of its own.
            val position = inboxAdResponse.position!!
            return convertInboxAdResponse(adFallbackResponse, accountUuid, true, position, folderType, parentAdUid)
        }
        return null
    }

    /**
     * Pairs a database record with the image URLs taken from the same response.
     */
    data class InboxAdDataWithImages(
        val adData: InboxAdData,
        val imagesUrls: List<String>
    )

    companion object {
        /**
         * These strings are written into the IBA records' text and icon fields in place of real
         * content.
         */
        private const val CRITEO_PLACEHOLDER = "Criteo"
        private const val GOOGLE_PLACEHOLDER = "Google"

        /**
         * A null type is accepted and treated like an inbox ad, news or email type; a missing
         * sender or subject rejects the ad.
         */
        fun InboxAdResponse.isValidInboxAd(): Boolean {
            return position != null &&
                    contentUrl.isNotEmpty() &&
                    sender.isNotEmpty() &&
                    subject.isNotEmpty() &&
                    (type == null ||
                            MessageType.isInboxAd(type) ||
                            MessageType.isNews(type) ||
                            MessageType.isEmail(type))
        }

        fun InboxAdResponse.isValidFallbackAd(): Boolean {
            return contentUrl.isNotEmpty() &&
                    sender.isNotEmpty() &&
                    subject.isNotEmpty()
        }

        /**
         * Unlike a regular ad, no sender or subject is needed, since the placeholder replaces
         * them.
         */
        fun InboxAdResponse.isValidGoogleIBA(): Boolean {
            return position != null &&
                    contentUrl.isNotEmpty() &&
                    MessageType.GOOGLE == MessageType.fromInboxAdResponse(type)
        }

        /**
         * Matches isValidGoogleIBA except for the required type.
         */
        fun InboxAdResponse.isValidCriteoIBA(): Boolean {
            return position != null &&
                    contentUrl.isNotEmpty() &&
                    MessageType.CRITEO == MessageType.fromInboxAdResponse(type)
        }

        /**
         * True only when the mapped type is CHROMETAB or EMAIL_NEWS; position and content are not
         * checked.
         */
        fun InboxAdResponse.isExternalInboxAd(): Boolean {
            return MessageType.fromInboxAdResponse(type) in listOf(
                MessageType.CHROMETAB,
                MessageType.EMAIL_NEWS
            )
        }

        /**
         * Treats null and "" alike, so each nullable field needs only one check.
         */
        private fun String?.isNotEmpty() = !isNullOrEmpty()
    }
}
