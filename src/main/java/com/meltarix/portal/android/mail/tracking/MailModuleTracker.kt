package com.meltarix.portal.android.mail.tracking

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.database.repositories.FolderRepository
import com.meltarix.portal.model.Folder
import com.meltarix.portal.tracking.MailListTrackerSections
import com.meltarix.portal.tracking.MailModuleTrackerInterface
import com.meltarix.portal.tracking.MailTrackerSections
import okhttp3.OkHttpClient
import timber.log.Timber

/**
 * The app's tracker as the mail module uses it: it keeps the account and folder the mail list
 * shows, and labels its calls with the folder's kind ("foldername=inbox", ...), never with a name
 * the user gave.
 */
class MailModuleTracker(
    okHttpClient: OkHttpClient,
    private val folderRepository: FolderRepository,
) : Tracker(okHttpClient), MailModuleTrackerInterface {

    @Volatile
    private var current: Pair<Long, Folder> = NO_ACCOUNT to Folder.InvalidFolder

    override fun setAccountAndFolder(accountId: Long, folder: Folder) {
        current = accountId to folder
    }

    /** The mail tab is gone: nothing is on screen until a list sets its account and folder again. */
    fun onMainFragmentDestroyed() = setAccountAndFolder(NO_ACCOUNT, Folder.InvalidFolder)

    override suspend fun onPullToRefresh() = trackCurrent(MailTrackerSections.MAILLIST_PULL_TO_REFRESH)

    /** The list shown again after a configuration change is no new view. */
    override suspend fun onResumeMaillist(isFirstStartSinceConfigChange: Boolean) {
        if (!isFirstStartSinceConfigChange) {
            trackCurrent(MailTrackerSections.MAILLIST_VIEW)
        }
    }

    override suspend fun onTabSelectedMaillist(folder: Folder, accountId: Long) =
        callTracker(accountId, MailTrackerSections.MAILTAB_SELECTED, folderLabel(folder))

    override fun trackingTrustedMail(
        trustedLogoId: String,
        trustedSenderCheckId: String,
        section: HostTrackerSection,
        folderType: Int,
        accountId: Long,
    ) = callTracker(
        accountId, section as TrackerSection,
        "trustedlogoid=$trustedLogoId&trustedsendercheckid=$trustedSenderCheckId&" + folderTypeLabel(folderType),
    )

    override fun trackMailAction(trackerSection: HostTrackerSection, folderType: Int, mailIds: Set<Long>, accountId: Long) =
        trackMailAction(trackerSection, folderType, mailIds, accountId, "")

    override fun trackMailAction(
        trackerSection: HostTrackerSection,
        folderType: Int,
        mailIds: Set<Long>,
        accountId: Long,
        additionalLabels: String,
    ) = callTracker(accountId, trackerSection as TrackerSection, folderTypeLabel(folderType) + "&count=${mailIds.size}" + additionalLabels)

    override suspend fun afterMailtabJumpToOrders() = trackCurrent(MailTrackerSections.MAILTAB_JUMP_TO_ORDERS)

    override suspend fun setAccountAndFolderAndTrack(accountId: Long, folder: Folder, usecase: String?) {
        setAccountAndFolder(accountId, folder)
        callTracker(accountId, MailTrackerSections.MAILTAB_FOLDER_CHANGE, folderLabel(folder) + (usecase?.let { "&usecase=$it" } ?: ""))
    }

    /** Tracks an action on one mail, labelled with the type of the folder it was shown from. */
    fun trackSingleMailAction(section: HostTrackerSection, folderType: Int, mailId: Long, accountId: Long) {
        callTracker(accountId, section as TrackerSection, "foldertype=$folderType&mailcount=1")
        Timber.v("Tracked %s on mail %d", section.name, mailId)
    }

    private fun trackCurrent(section: TrackerSection) {
        val (accountId, folder) = current
        callTracker(accountId, section, folderLabel(folder))
    }

    private fun folderLabel(folder: Folder): String =
        if (folder.isVirtual) {
            MailListTrackerSections.LABEL_FOLDER_NAME + "smartfolder"
        } else {
            folderTypeLabel(folderRepository.getMailFolder(folder.folderId)?.type ?: -1)
        }

    private fun folderTypeLabel(folderType: Int): String =
        MailListTrackerSections.LABEL_FOLDER_NAME + (FOLDER_KINDS[folderType] ?: FolderTypes.FOLDER_TYPE_TO_NAME[folderType] ?: "unknown")

    private companion object {
        const val NO_ACCOUNT = -1L

        val FOLDER_KINDS = mapOf(
            0 to "inbox", 1 to "drafts", 2 to "sent", 3 to "trash", 4 to "outbox", 5 to "spam",
            6 to "other", 9 to "favourites",
        )
    }
}
