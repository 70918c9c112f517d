/*
 * Holds the state for one mail detail screen and builds the list of mails the pager pages through.
 * loadMails runs getMailListForPager through RxCommandExecutor and posts the result to the
 * mailList LiveData, so observers receive it later rather than on return. Callers set searchQuery,
 * accountId, the filters and the uuids before loading, because they decide which source the list
 * comes from. Tracking and the folder service type lookup run on backgroundDispatcher but block
 * the calling thread until they finish.
 */
package com.meltarix.portal.ui.maildetails

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.meltarix.portal.android.lib.commands.RxCommandExecutor
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection
import com.meltarix.portal.android.lib.string.StringUtils
import com.meltarix.portal.android.mail.mailsync.repo.VirtualFolderRepository
import com.meltarix.portal.android.mail.tracking.MailModuleTracker
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.database.orm.toMail
import com.meltarix.portal.database.orm.toMailList
import com.meltarix.portal.database.providers.clients.MailProviderClient
import com.meltarix.portal.database.repositories.MailRepository
import com.meltarix.portal.helper.FolderHelper
import com.meltarix.portal.helper.FolderHelperWrapper
import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.MessageType
import com.meltarix.portal.model.MessageType.CHROMETAB
import com.meltarix.portal.model.MessageType.CRITEO
import com.meltarix.portal.model.MessageType.GOOGLE
import com.meltarix.portal.model.MessageType.LEADGEN
import com.meltarix.portal.ui.maillist.viewmodel.MailFilter
import com.meltarix.portal.util.OpenedFrom
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import timber.log.Timber

class MailViewActivityViewModel(
    private val mailProviderClient: MailProviderClient,
    private val mailRepository: MailRepository,
    private val virtualFolderRepository: VirtualFolderRepository,
    private val trackerHelper: MailModuleTracker,
    private val backgroundDispatcher: CoroutineDispatcher,
    private val folderHelperWrapper: FolderHelperWrapper
) : ViewModel() {
    private val mailList: MutableLiveData<List<Mail>> = MutableLiveData()
    /**
     * Being a set, adding the same filter twice has no effect; nothing here removes entries, so
     * repeated setMailFilters calls accumulate filters.
     */
    private var mailFilters = HashSet<MailFilter>()

    var folder: Folder? = null
    var folderType: Int = 6
    var folderOfOrigin: OpenedFrom = OpenedFrom.UNKNOWN
    var openedFromNotificationOrWidget: Boolean = false
    var selectedMailId = -1L
    var notComingFromSearch: Boolean = false
    var privateKeyPassword: String? = null
    var searchQuery: String? = null
    var accountId: Long = -333L
    /**
     * Filled by setMailUuids and never cleared here; while it is non-empty it decides the list
     * unless a search query is set.
     */
    var databaseMailUuids: MutableList<String> = emptyList<String>().toMutableList()

    fun getMailList(): MutableLiveData<List<Mail>> = mailList

    fun loadMails(folder: Folder?) {
        Timber.d("Load mails $folder")
        this.folder = folder
        // The folder is stored before the async load so trackMailAction sees it; postValue hands
        // the list to observers on the main thread, whichever thread runs the lambda.
        RxCommandExecutor().execute { this.mailList.postValue(getMailListForPager(folder)) }
    }

    /**
     * Builds the mail list for the view pager: search results if a search query is set, otherwise the mails
     * matching the stored remote uuids, otherwise the mails of the given folder filtered by the mail filters.
     */
    private fun getMailListForPager(folderToUse: Folder?): List<Mail> {
        val mails: List<Mail> = if (!StringUtils.isEmpty(this.searchQuery)) {
            mailProviderClient.querySearchForMails(this.searchQuery ?: "", accountId)
        } else if (databaseMailUuids.isNotEmpty()) {
            toMailList(mailRepository.getMailsByRemoteUuids(accountId, databaseMailUuids))
        } else if (folderToUse != null) {
            // Virtual folders are read from virtualFolderRepository and mapped to Mail, other
            // folders are queried by folderId; both sources get the current filters.
            val nullableMailList = if (folderToUse.isVirtual) virtualFolderRepository.getMails(folderToUse, mailFilters)
                .map { mailForList -> mailForList.toMail() } else mailProviderClient.getMailsForFolder(
                accountId,
                folderToUse.folderId,
                mailFilters
            )
            // A null result from either source becomes an empty list.
            nullableMailList ?: emptyList()
        } else emptyList()
        // Applied to every branch, including search results and uuid lookups.
        return mails.withoutNonEmailAds()
    }

    private fun List<Mail>.withoutNonEmailAds(): List<Mail> {
        // A mail is dropped when its mailType parses to CHROMETAB, GOOGLE, CRITEO or LEADGEN; for
        // example three mails with one GOOGLE mail yield two.
        return this.filter { mail ->
            !listOf(CHROMETAB, GOOGLE, CRITEO, LEADGEN).contains(MessageType.fromString(mail.mailType))
        }
    }

    fun setMailFilters(mailFilterStringList: List<String>?) {
        // A null list does nothing; MailFilter.valueOf throws IllegalArgumentException for a name
        // that is not a MailFilter constant.
        mailFilterStringList?.forEach { mailFilters.add(MailFilter.valueOf(it)) }
    }

    fun setMailUuids(mailUuids: List<String>?) {
        // With folder cleared, trackMailAction reports the folder type for null until loadMails
        // sets a folder again.
        folder = null
        mailUuids?.forEach {
            // Uuids without the prefix get it added and prefixed ones are kept, so "abc" and
            // "../../Mail/abc" both become "../../Mail/abc"; duplicates are added twice.
            val databaseUuid = if (!it.startsWith("../../Mail/")) "../../Mail/$it" else it
            databaseMailUuids.add(databaseUuid)
        }
    }

    /**
     * Gives the filter names back in the form setMailFilters accepts; their order follows the
     * HashSet and is not defined.
     */
    fun getMailFilterStringList(): ArrayList<String> =
        ArrayList<String>().also(fun(tempFilters) { mailFilters.forEach { tempFilters.add(it.name) } })

    fun trackMailAction(trackerSection: HostTrackerSection) {
        // runBlocking waits for the tracking call, so a call from the main thread holds the UI
        // until it returns.
        runBlocking(backgroundDispatcher) {
            trackerHelper.trackSingleMailAction(
                trackerSection,
                FolderHelper.getFolderType(folder),
                selectedMailId,
                accountId
            )
        }
    }

    fun getFolderServiceType(folderId: Long): Int {
        // Blocks the caller until the lookup on backgroundDispatcher returns its value.
        return runBlocking(backgroundDispatcher) { folderHelperWrapper.getFolderServiceType(folderId) }
    }
}
