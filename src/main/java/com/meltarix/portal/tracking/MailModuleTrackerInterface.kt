package com.meltarix.portal.tracking

import androidx.annotation.AnyThread
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection
import com.meltarix.portal.model.Folder

/**
 * This is a central mail module tracker interface. It contains methods that need to be tracked.
 */
interface MailModuleTrackerInterface {

    /**
     * Sets the current account and folder.
     */
    @AnyThread
    fun setAccountAndFolder(accountId: Long, folder: Folder)

    /**
     * Tracks a pull to refresh.
     */
    @AnyThread
    suspend fun onPullToRefresh()

    /**
     * Track a resumed maillist.
     */
    @AnyThread
    suspend fun onResumeMaillist(isFirstStartSinceConfigChange: Boolean)

    /**
     * Track tab selected in maillist.
     *
     * @param folder the folder
     * @param accountId the accountId
     */
    @AnyThread
    suspend fun onTabSelectedMaillist(folder: Folder, accountId: Long)

    /**
     * Tracks an action on a trusted mail.
     *
     * @param accountId The account ID.
     */
    @AnyThread
    fun trackingTrustedMail(
        trustedLogoId: String,
        trustedSenderCheckId: String,
        section: HostTrackerSection,
        folderType: Int,
        accountId: Long
    )

    /**
     * Append trusted audit information to tracker call.
     */
    @AnyThread
    fun trackMailAction(
        trackerSection: HostTrackerSection,
        folderType: Int,
        mailIds: Set<Long>,
        accountId: Long
    )

    /**
     * Append trusted audit information to tracker call.
     *
     * @param trackerSection Tracking identifier.
     * @param folderType the folder type
     * @param mailIds The mail IDs.
     * @param accountId Account ID.
     * @param additionalLabels Additional label info like CID
     */
    @AnyThread
    fun trackMailAction(
        trackerSection: HostTrackerSection,
        folderType: Int,
        mailIds: Set<Long>,
        accountId: Long,
        additionalLabels: String = ""
    )

    /**
     * Tracks the jump from the mail tab to the orders.
     */
    @AnyThread
    suspend fun afterMailtabJumpToOrders()

    /**
     * Sets the current mail account and folder. It also tracks a mail tabbar change.
     *
     * @param accountId The account id of non-empty mail account id.
     * @param folder    The selected folder. Never null.
     * @param usecase   Optional usecase parameter for tracking.
     */
    @AnyThread
    suspend fun setAccountAndFolderAndTrack(accountId: Long, folder: Folder, usecase: String? = null)
}
