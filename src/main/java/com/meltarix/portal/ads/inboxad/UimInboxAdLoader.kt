/*
 * For each folder type asked about, fetches that account's ads from the server's inboxads path,
 * parses the JSON list with Jackson and reconciles it with the stored ads of the same account and
 * folder type. The dbInserter then rebuilds the ads shown in the mail lists from what is stored.
 * Retrieval is synchronized on the loader, so two refreshes don't reconcile the same rows at once.
 * A failed request for one folder type leaves that type's stored ads and does not stop the others.
 */
package com.meltarix.portal.ads.inboxad

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.meltarix.portal.account.Account
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.android.database.room.entities.InboxAdData
import com.meltarix.portal.android.database.room.entities.InboxAdImage
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.featuretoggle.features.SmartCategoriesForInboxAdProvider
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber
import java.io.IOException

/**
 * Asks the ad server (UIM) for an account's inbox ads, stores them and places them in the mail
 * lists. An ad the server still serves keeps its stored row, and with it its read, deleted and
 * tracked state; stored ads it no longer serves are dropped. Without an answer the stored ads stay.
 */
open class UimInboxAdLoader(
    private val okHttpClient: OkHttpClient,
    private val adServerUrl: String,
    private val inboxAdResponseConverter: InboxAdResponseConverter,
    private val inboxAdRoomDatabase: InboxAdRoomDatabase,
    private val inboxAdDbInserter: InboxAdDbInserter,
    private val smartCategoriesForInboxAdProvider: SmartCategoriesForInboxAdProvider,
) {

    /** For a smart folder type its category's ads; else the inbox's, with those of the smart categories shown in it. */
    @Synchronized
    open fun retrieveInboxAdsForFolderType(account: Account, folderType: Int) {
        // A folder type with an entry in FOLDER_TYPE_TO_NAME yields just that name; any other type
        // falls back to "inbox" plus the smart categories allowed to show ads.
        val folderTypes = FolderTypes.FOLDER_TYPE_TO_NAME[folderType]?.let { listOf(it) }
            ?: (listOf("inbox") + smartCategoriesForInboxAdProvider.getSmartCategoriesAllowedToDisplayAds())
        folderTypes.forEach { type -> load(account, type)?.let { store(account.uuid, type, it) } }
        // Runs even when every load failed, so the lists are rebuilt from whatever ads are stored.
        inboxAdDbInserter.refreshInboxAds(account)
    }

    private fun load(account: Account, folderType: String): List<InboxAdResponse>? {
        val url = adServerUrl.toHttpUrl().newBuilder().addPathSegment("inboxads")
            .addQueryParameter("user", account.hashedAccountId)
            .addQueryParameter("folderType", folderType)
            .build()
        return try {
            okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (response.isSuccessful) {
                    // A body that is not valid JSON throws JsonProcessingException, which is an
                    // IOException, so it ends in the catch below and returns null.
                    objectMapper.readValue(response.body!!.byteStream(), RESPONSES)
                } else {
                    Timber.w("Inbox ads of %s: HTTP %d", folderType, response.code)
                    null
                }
            }
        } catch (e: IOException) {
            Timber.w(e, "Inbox ads of %s not loaded", folderType)
            null
        }
    }

    private fun store(accountUuid: String, folderType: String, responses: List<InboxAdResponse>) {
        val dao = inboxAdRoomDatabase.inboxAdDao()
        // Only ads of this folder type take part, so the other types' ads of the account stay
        // untouched.
        val stored = dao.getAllInboxAdByAccountUuid(accountUuid).filter { it.folderType == folderType }
        val converted = inboxAdResponseConverter.convertInboxAdResponses(responses, accountUuid, folderType)
        // Pairs each served ad with a stored row of the same bannerId, contentUrl and fallback
        // flag, keyed by the new ad's uuid. For example, stored row A (b1, u1, false) and a served
        // ad N with the same three values give {N to A}: A stays and N is not inserted.
        val kept = converted.mapNotNull { ad -> stored.firstOrNull { it.key() == ad.adData.key() }?.let { ad.adData.uuid to it } }.toMap()
        // Stored rows that no served ad matched are deleted.
        stored.filter { it !in kept.values }.forEach { dao.delete(it) }
        converted.filter { it.adData.uuid !in kept }.forEach { ad ->
            val adId = dao.insert(ad.adData.copy(parentAdUid = kept[ad.adData.parentAdUid]?.uuid ?: ad.adData.parentAdUid))
            // The image rows reference the row id that insert just returned.
            inboxAdRoomDatabase.inboxAdImageDao().insertAll(ad.imagesUrls.map { InboxAdImage(adId = adId, url = it) })
        }
        Timber.d("Inbox ads of %s: %d kept, %d new", folderType, kept.size, converted.size - kept.size)
    }

    private fun InboxAdData.key() = Triple(bannerId, contentUrl, isFallback)

    private companion object {
        // One shared mapper; unknown properties are ignored, so new server fields don't break
        // parsing.
        val objectMapper: ObjectMapper = ObjectMapper().registerKotlinModule()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        // The anonymous subclass keeps the List element type for Jackson at runtime.
        val RESPONSES = object : TypeReference<List<InboxAdResponse>>() {}
    }
}
