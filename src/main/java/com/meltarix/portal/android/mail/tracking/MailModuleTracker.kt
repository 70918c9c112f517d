package com.meltarix.portal.android.mail.tracking

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection
import com.meltarix.portal.model.Folder
import com.meltarix.portal.tracking.MailListTrackerHelper
import com.meltarix.portal.tracking.MailListTrackerSections
import com.meltarix.portal.tracking.MailModuleTrackerInterface
import okhttp3.OkHttpClient

/** The app's tracker with the mail module's calls: it knows the account and folder on screen. */
class MailModuleTracker(okHttpClient: OkHttpClient) : Tracker(okHttpClient), MailModuleTrackerInterface {

    @Volatile
    private var accountId = -1L

    @Volatile
    private var folder = Folder.InvalidFolder

    override fun setAccountAndFolder(accountId: Long, folder: Folder) {
        this.accountId = accountId
        this.folder = folder
    }

    /** The mail tab is gone: nothing is on screen until a list sets its account and folder again. */
    fun onMainFragmentDestroyed() = setAccountAndFolder(-1L, Folder.InvalidFolder)

    override suspend fun onPullToRefresh() = callTracker(accountId, MAILLIST_PULL_TO_REFRESH, folderLabel(folder))

    override suspend fun onResumeMaillist(isFirstStartSinceConfigChange: Boolean) {
        if (isFirstStartSinceConfigChange) callTracker(accountId, MAILLIST_VIEW, folderLabel(folder))
    }

    override suspend fun onTabSelectedMaillist(folder: Folder, accountId: Long) = setAccountAndFolderAndTrack(accountId, folder)

    override fun trackingTrustedMail(
        trustedLogoId: String,
        trustedSenderCheckId: String,
        section: HostTrackerSection,
        folderType: Int,
        accountId: Long,
    ) = callTracker(
        accountId,
        section as TrackerSection,
        "trustedlogoid=$trustedLogoId&trustedcheckid=$trustedSenderCheckId&" +
            MailListTrackerSections.LABEL_FOLDER_NAME + MailListTrackerHelper.folderTypeToPixelLabel(folderType, accountId),
    )

    override fun trackMailAction(trackerSection: HostTrackerSection, folderType: Int, mailIds: Set<Long>, accountId: Long) =
        trackMailAction(trackerSection, folderType, mailIds, accountId, "")

    override fun trackMailAction(
        trackerSection: HostTrackerSection,
        folderType: Int,
        mailIds: Set<Long>,
        accountId: Long,
        additionalLabels: String,
    ) = callTracker(
        accountId,
        trackerSection as TrackerSection,
        MailListTrackerSections.LABEL_FOLDER_NAME + MailListTrackerHelper.folderTypeToPixelLabel(folderType, accountId) +
            "&mailcount=${mailIds.size}" + additionalLabels,
    )

    override suspend fun afterMailtabJumpToOrders() = callTracker(accountId, MAILTAB_JUMP_TO_ORDERS)

    override suspend fun setAccountAndFolderAndTrack(accountId: Long, folder: Folder, usecase: String?) {
        setAccountAndFolder(accountId, folder)
        callTracker(accountId, MAILLIST_VIEW, folderLabel(folder) + (usecase?.let { "&usecase=$it" } ?: ""))
    }

    private fun folderLabel(folder: Folder) = "folderid=${folder.folderId}&virtual=${folder.isVirtual}"

    companion object {
        @JvmField
        val MAILLIST_VIEW = TrackerSection("event.maillist.view")

        @JvmField
        val MAILLIST_PULL_TO_REFRESH = TrackerSection("event.maillist.pulltorefresh")

        @JvmField
        val MAILLIST_OPEN_MAIL = TrackerSection("click.maillist.mail.open")

        @JvmField
        val MAILTAB_JUMP_TO_ORDERS = TrackerSection("event.mailtab.jump.orders")
    }
}
