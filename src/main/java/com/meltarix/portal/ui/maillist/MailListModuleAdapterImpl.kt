/*
 * Implements the mail list module's host interface on top of the app's stores. Account settings
 * come from Preferences, folder ids and types from the mail database's folder DAO, smart folders
 * from the virtual folder repository, and switches from the feature manager. Mail changes such as
 * delete, star, read and move go to the REST UI controller, several of them launched on a
 * background scope owned by this adapter. Folder refreshes are queued as operations and joined one
 * after another. The mutable state held here is the smart-inbox origin flag and per-account
 * spotlight flags in a private preferences file.
 */
package com.meltarix.portal.ui.maillist

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import com.meltarix.android.pcl.model.PCLMessage
import com.meltarix.android.pcl.repository.PCLMessageRepository
import com.meltarix.android.pgp.controller.key.KeyManager
import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.adapter.RestUiController
import com.meltarix.portal.ads.inboxad.InboxAdDeleter
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.lib.util.Optional
import com.meltarix.portal.android.mail.mailsync.operation.ListSmartFolderOperation
import com.meltarix.portal.android.mail.mailsync.repo.VirtualFolderRepository
import com.meltarix.portal.android.mail.operationqueue.OperationFactory
import com.meltarix.portal.android.mail.operationqueue.OperationQueue
import com.meltarix.portal.android.mail.tracking.MailModuleTracker
import com.meltarix.portal.android.mail.tracking.TrackerSection
import com.meltarix.portal.android.mail.tracking.TrackerType
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.mail.maillist.data.MailListAction
import com.meltarix.portal.mail.maillist.data.MailListContentItem
import com.meltarix.portal.mail.maillist.data.MailListInboxAdItem
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import com.meltarix.portal.mail.maillist.ui.MailListMenuActionHandler
import com.meltarix.portal.mail.maillist.view.MailListFragment
import com.meltarix.portal.manager.PayMailManager
import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.MessageType
import com.meltarix.portal.navigationDrawer.NavigationDrawerManager
import com.meltarix.portal.queue.refreshfolder.RefreshFolderOperationData
import com.meltarix.portal.tracking.MailListTrackerHelper
import com.meltarix.portal.ui.dialog.ConfirmDeletePreferences
import com.meltarix.portal.ui.main.FolderSelectedListenerProvider
import com.meltarix.portal.ui.main.MainFragment
import com.meltarix.portal.ui.maillist.oneinbox.MailListFolderItem
import com.meltarix.portal.ui.maillist.oneinbox.OneInboxMailListRepo
import com.meltarix.portal.ui.maillist.view.MailSelectorInterface
import com.meltarix.portal.ui.maillist.viewmodel.MailFilter
import com.meltarix.portal.ui.maillist.viewmodel.MailListClickExecutor
import dagger.Lazy
import de.web.mobile.android.mail.R
import io.sentry.Sentry
import javax.inject.Provider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

/**
 * The app's [MailListModuleAdapter], handed to
 * [com.meltarix.portal.mail.maillist.MailListModule.init]: the list's folders come from the mail
 * database, a refresh runs the folder sync, and mail actions change the stored mails.
 */
@Suppress("TooManyFunctions", "LongParameterList")
class MailListModuleAdapterImpl(
    private val context: Context,
    private val preferences: Preferences,
    private val mailDatabase: Lazy<MailDatabase>,
    private val virtualFolderRepository: VirtualFolderRepository,
    private val listSmartFolderOperation: ListSmartFolderOperation,
    private val operationQueue: OperationQueue,
    private val operationFactory: OperationFactory,
    private val restUiController: RestUiController,
    private val mailListClickExecutor: Provider<MailListClickExecutor>,
    private val oneInboxMailListRepo: OneInboxMailListRepo,
    private val pclMessageRepository: PCLMessageRepository,
    private val featureManager: FeatureManager,
    private val payMailManager: PayMailManager,
    private val tracker: MailModuleTracker,
    private val okHttpClient: OkHttpClient,
    private val confirmDeletePreferences: ConfirmDeletePreferences,
    private val backgroundDispatcher: CoroutineDispatcher,
    private val navigationDrawerManager: NavigationDrawerManager,
    private val inboxAdDeleter: Lazy<InboxAdDeleter>,
) : MailListModuleAdapter {

    /**
     * The SupervisorJob keeps one failed mail action from cancelling the others started on this
     * scope. Nothing here cancels the scope, so it lives as long as the adapter.
     */
    private val scope = CoroutineScope(SupervisorJob() + backgroundDispatcher)
    private val prefs = context.getSharedPreferences("mail_list", Context.MODE_PRIVATE)
    /**
     * A getter, so the database behind the dagger Lazy is first obtained at the first folder
     * query, not when the adapter is built.
     */
    private val folderDao get() = mailDatabase.get().folderDao()

    /** Whether the folder on screen was opened from a One Inbox category row. */
    var isComingFromSmartInbox = false
        /**
         * Written only through setComingFrom.
         */
        private set

    override suspend fun track(item: MailListItem, type: TrackerType) {
        // Only inbox ad rows are tracked. The section name is built from the tracker type's label,
        // so a type whose label is click gives event.inboxad.click, and the ad's uuid is sent as
        // the label.
        if (item is MailListInboxAdItem) tracker.callTracker(-1L, TrackerSection("event.inboxad.${type.label}"), "uuid=${item.uuid}")
    }

    override suspend fun trackCustomUrl(url: String) {
        // Sends a plain GET to the url and closes the response at once, since only the request
        // itself counts. A network failure throws out of this call.
        okHttpClient.newCall(Request.Builder().url(url).build()).execute().close()
    }

    override suspend fun track(accountId: Long, section: TrackerSection, labels: String, mediaCode: String) =
        tracker.callTracker(accountId, section, "$labels&mediacode=$mediaCode")

    override fun trackMailListSmartCategory(section: TrackerSection, accountId: Long, folderType: Int, newMailsCount: Int) =
        tracker.callTracker(accountId, section, "foldername=${MailListTrackerHelper.folderTypeToPixelLabel(folderType, accountId)}&new=$newMailsCount")

    /**
     * The account id is not used in these checks, so each answer depends only on the switch named
     * in it.
     */
    override fun isIAPUpsellFeatureActivatedForAccount(accountId: Long) = featureManager.isFeatureEnabled(FeatureEnum.IAP_UPSELL)
    override fun isSwipe2UpsellFeatureActivatedForAccount(accountId: Long) = featureManager.isFeatureEnabled(FeatureEnum.SWIPE_TO_UPSELL)

    /** The upsell is offered to whoever has not bought the ad-free product. */
    override fun isEntryPointAvailableBlocking(isGmxCom: Boolean) = !payMailManager.isAdFreeCustomer()
    /**
     * Only the boolean picks the brand label, and any account where it is false is tracked as
     * default.
     */
    override fun getTrackingLabelsForSwipeToDeleteEntryPoint(isGmxCom: Boolean) = "brand=" + if (isGmxCom) "gmxcom" else "default"

    /**
     * True only for a stored account whose login name ends in the domain checked here. An unknown
     * id gives false.
     */
    override fun isGMXCom(accountId: Long) = preferences.getAccount(accountId)?.loginName?.endsWith("@gmx.com") == true

    override fun submitHandledCrash(exception: Exception, message: String) {
        // The crash is logged locally and sent to Sentry without being rethrown, so the list keeps
        // running.
        Timber.e(exception, message)
        Sentry.capture(exception)
    }

    override suspend fun isSmartFolderFeatureActivatedForAccount(accountId: Long) = featureManager.isFeatureEnabled(FeatureEnum.SMART_FOLDERS)
    override fun isNewsletterWebviewFeatureActivatedForAccount(accountId: Long) = featureManager.isFeatureEnabled(FeatureEnum.NEWSLETTER_WEBVIEW)

    override fun isNewsletterWebviewPacsConfigured(accountId: Long) = featureManager.isFeatureEnabled(FeatureEnum.NEWSLETTER_WEBVIEW)

    /** PGP is on for an account once it holds its own signing key. */
    override fun isPGPEnabled(accountId: Long) = preferences.getAccount(accountId)?.let {
        // Looks for a valid signing key for the account's login name. For an unknown account the
        // let block yields null, and the comparison with true makes that false.
        KeyManager.fromAccountId(accountId).getValidSigningKey(context, it.loginName) != null
    } == true

    override fun isPGPPossible(accountId: Long) = featureManager.isFeatureEnabled(FeatureEnum.PGP)
    override fun isCategoryNavigationExpanded(accountId: Long) = preferences.getAccount(accountId)?.isCategoryNavigationExpanded == true

    /**
     * The change goes through updateAccount, which saves the account. An unknown id changes
     * nothing.
     */
    override fun setCategoryNavigationExpanded(accountId: Long, expanded: Boolean) = updateAccount(accountId) {
        isCategoryNavigationExpanded = expanded
    }

    /**
     * Needs all three conditions: the brand switch, the account's isOneInboxActive flag and the
     * user's choice stored by onOneInboxChange.
     */
    override fun isOneInboxFeatureActivatedForAccount(accountId: Long) =
        isOneInboxFeatureAvailableForBrand() && preferences.getAccount(accountId)?.let { it.isOneInboxActive && it.isOneInboxChosen } == true

    override fun isOneInboxFeatureAvailableForBrand() = featureManager.isFeatureEnabled(FeatureEnum.ONE_INBOX)
    /**
     * Checks only the account's own flag, without the brand switch or the user's choice that
     * isOneInboxFeatureActivatedForAccount also needs.
     */
    override fun isOneInboxEnabledByPacsOrCocos(accountId: Long) = preferences.getAccount(accountId)?.isOneInboxActive == true

    override fun onOneInboxChange(accountId: Long, active: Boolean) = updateAccount(accountId) { isOneInboxChosen = active }

    override suspend fun getSmartInboxMailListFolders(accountId: Long): List<MailListFolderItem> =
        oneInboxMailListRepo.getMailListFolders(accountId)

    /**
     * Keys are per account, so account 7 uses spotlight_toggle_7. A missing key counts as not
     * shown yet.
     */
    override fun isOneInboxSpotLightToggleShown(accountId: Long) = prefs.getBoolean("spotlight_toggle_$accountId", false)
    override fun isOneInboxSpotLightExpandIconShown(accountId: Long) = prefs.getBoolean("spotlight_icon_$accountId", false)

    /**
     * Only ever set to true, so once a hint is marked shown for an account it stays marked. apply
     * writes to disk in the background.
     */
    override fun setOneInboxSpotLightToggleShown(accountId: Long) = prefs.edit().putBoolean("spotlight_toggle_$accountId", true).apply()
    override fun setOneInboxSpotLightExpandIconShown(accountId: Long) = prefs.edit().putBoolean("spotlight_icon_$accountId", true).apply()

    /**
     * Emits the switch's value once, as read at the time of this call. Later changes to the switch
     * are not emitted.
     */
    override fun isOneInboxSpotLightEnabledByCocos(): Flow<Boolean> = flowOf(featureManager.isFeatureEnabled(FeatureEnum.ONE_INBOX_SPOTLIGHT))
    /**
     * Counts subfolders from the folder table on the calling thread.
     */
    override fun getSubFoldersCountForFolder(folderId: Long) = folderDao.getSubFolderCount(folderId)

    /**
     * Offers every action except STAR, which only folders with swipe enabled get. prepareMenu
     * reads the same list to show or hide the star item.
     */
    override fun getListOfSupportedActions(folderType: Int, accountId: Long): List<String> =
        MailListAction.values().filter { it != MailListAction.STAR || FolderTypes.isSwipeEnabledFolder(folderType) }.map { it.name }

    override fun getAccountUuid(accountId: Long) = preferences.getAccount(accountId)?.uuid
    override fun getFolderEnglishName(folderType: Int, accountId: Long): String? = MailListTrackerHelper.folderTypeToPixelLabel(folderType, accountId)

    /** The special folders get the app's names for them; the others keep their own. */
    override fun getWebDe3WayCheckedFolderName(accountId: Long, folderType: Int, folderName: String): String =
        SPECIAL_FOLDER_NAMES[folderType]?.let(context::getString) ?: folderName

    /**
     * Runs the folder sync (the unified inbox: every account's inbox; the smart inbox: with the inbox) through the
     * operation queue, so a refresh cut off or to be retried runs again at the next start; false once it is done.
     */
    override suspend fun refreshFolder(accountId: Long, folder: Folder): Boolean {
        // Builds the (account, folder) pairs to refresh. The unified inbox maps to each account's
        // inbox and skips accounts with no stored inbox. The account's smart inbox adds that
        // account's inbox after it. Any other folder is refreshed on its own.
        val folders = if (folder.folderId == UNIFIED_INBOX_ID) {
            preferences.accounts.mapNotNull { account -> folderDao.getFolderId(account.id, INBOX)?.let { account.id to Folder(it, false) } }
        } else if (folder.isVirtual && folder.folderId == virtualFolderRepository.getVirtualFolderId(accountId, SMART_INBOX)) {
            // The smart inbox's category rows are built from the inbox's mails, whose headers name their categories.
            listOfNotNull(accountId to folder, folderDao.getFolderId(accountId, INBOX)?.let { accountId to Folder(it, false) })
        } else {
            listOf(accountId to folder)
        }
        // Each queued refresh is joined before the next one is added, so the refreshes run in list
        // order and the call returns after the last one.
        folders.forEach { (account, toRefresh) ->
            operationQueue.add(operationFactory.createRefreshFolderOperation(RefreshFolderOperationData(toRefresh.folderId, toRefresh.isVirtual, account))).join()
        }
        return false
    }

    /** The smart inbox while One Inbox is chosen, else the inbox; before the account's folders were ever listed, they are listed first. */
    override suspend fun getDefaultFolder(accountId: Long): Folder {
        // The unified account is answered with the unified inbox before any folder lookup.
        if (accountId == UNIFIED_ACCOUNT_ID) return Folder(UNIFIED_INBOX_ID, false)
        // If no inbox is stored yet, listSmartFolderOperation lists the account's folders by uuid
        // and the lookup is tried once more. An unknown account leaves inboxId null.
        val inboxId = folderDao.getFolderId(accountId, INBOX) ?: preferences.getAccount(accountId)?.let {
            listSmartFolderOperation.listFolders(it.uuid)
            folderDao.getFolderId(accountId, INBOX)
        }
        // With One Inbox on and a stored smart inbox id, that virtual folder is returned.
        // Otherwise the inbox is returned, and with neither the result is the invalid folder.
        if (isOneInboxFeatureActivatedForAccount(accountId)) virtualFolderRepository.getVirtualFolderId(accountId, SMART_INBOX)?.let { return Folder(it, true) }
        return inboxId?.let { Folder(it, false) } ?: Folder.InvalidFolder
    }

    /** The server lists a folder's mails in full, so more mails come with a refresh. */
    override suspend fun loadMoreMails(accountId: Long, folder: Folder) {
        // A load-more request runs the same queued refresh as refreshFolder and ignores its
        // result.
        refreshFolder(accountId, folder)
    }

    /**
     * A virtual folder is never reported as spam or trash here. For a real folder the stored type
     * decides, and a folder missing from the database gives false.
     */
    override fun isSpamFolder(folder: Folder) = !folder.isVirtual && folderDao.getFolder(folder.folderId)?.folderType == SPAM
    override fun isTrashFolder(folder: Folder) = !folder.isVirtual && folderDao.getFolder(folder.folderId)?.folderType == TRASH

    override fun onFolderSelected(hostActivity: HostActivityApi, accountId: Long, folder: Folder, folderType: Int) {
        setSelectedFolderAndAccountInDrawer(folder, accountId)
        // The current main fragment decides who opens the folder. A FolderSelectedListenerProvider
        // gets both folder and type. Otherwise the fragment itself, if it is a MailListFragment,
        // or the first MailListFragment among its children opens it. With neither, only the drawer
        // selection changes.
        val main = hostActivity.currentMainFragment
        // The mail tab opens the folder on the screen its type needs (orders, newsletters, the list).
        if (main is FolderSelectedListenerProvider) return main.getFolderSelectedListener().onFolderSelected(accountId, folder, folderType)
        (main as? MailListFragment ?: main?.childFragmentManager?.fragments?.filterIsInstance<MailListFragment>()?.firstOrNull())
            ?.onFolderSelected(folder)
    }

    override fun setComingFrom(hostActivity: HostActivityApi, fromSmartInbox: Boolean) {
        // hostActivity is not used, and the flag is kept on this adapter.
        isComingFromSmartInbox = fromSmartInbox
    }

    /** Selects the smart inbox (One Inbox on) or the inbox in the drawer. */
    override suspend fun selectCorrectFolderInDrawer(parentFragment: Fragment, accountId: Long, isOneInboxActive: Boolean) {
        // Nothing is selected in the drawer when the wanted folder has no stored id.
        val folder = if (isOneInboxActive) {
            virtualFolderRepository.getVirtualFolderId(accountId, SMART_INBOX)?.let { Folder(it, true) }
        } else {
            folderDao.getFolderId(accountId, INBOX)?.let { Folder(it, false) }
        }
        folder?.let { setSelectedFolderAndAccountInDrawer(it, accountId) }
    }

    override fun setSelectedFolderAndAccountInDrawer(folder: Folder, accountId: Long) =
        navigationDrawerManager.setSelectedFolderAndAccount(folder, accountId)

    /**
     * True only for a MainFragment or one of its subtypes, and a null fragment gives false.
     */
    fun isCurrentFragmentMailMainFragment(fragment: Fragment?): Boolean = fragment is MainFragment

    override fun updateLastVisitDateOfFolder(accountId: Long, folder: Folder) {
        val now = System.currentTimeMillis()
        // Virtual folders keep their visit date in the virtual folder repository and real ones in
        // the folder table. Ids of zero or below, such as the unified inbox's -200, are skipped.
        when {
            folder.isVirtual -> virtualFolderRepository.updateFolderLastVisitDate(folder, now)
            folder.folderId > 0 -> folderDao.updateFolderLastVisitDate(folder.folderId, now)
        }
    }

    override val isConnectedToInternet: Boolean
        /**
         * True only when there is an active network that reports itself connected. With no active
         * network the result is false.
         */
        @Suppress("DEPRECATION")
        get() = context.getSystemService(ConnectivityManager::class.java).activeNetworkInfo?.isConnected == true

    /**
     * Backed by ConfirmDeletePreferences, whose stored default is false, so deletion asks first
     * until the user changes the setting.
     */
    override fun directlyDeleteNotUndoableSwipes() = confirmDeletePreferences.directlyDelete

    override fun setDirectlyDeleteNotUndoableSwipes(directlyDelete: Boolean) {
        confirmDeletePreferences.directlyDelete = directlyDelete
    }

    /** A deleted ad row also goes through the ad deleter: its delete pixels, and the ad read and deleted. */
    override fun deleteMails(folderType: Int, mailIds: Set<Long>, accountId: Long) {
        val accountUuid = preferences.getAccount(accountId)?.uuid.orEmpty()
        // Finds the ads among the given ids by the account's uuid and each row's message type.
        // Each ad goes through the ad deleter before the controller deletes all the ids.
        mailDatabase.get().mailDao().getMailsByIds(accountUuid, mailIds.toList()).filter { MessageType.isInboxAd(it.messageType) }
            .forEach { inboxAdDeleter.get().deleteInboxAd(Mail(it.id, it.remoteMailUid)) }
        // Whether the deletion can be undone is decided from the folder type alone.
        restUiController.delete(accountId, FolderTypes.isDeletionUndoable(folderType), mailIds)
    }

    /**
     * folderType is not used. The controller gets the folder, the mails, and the ids of those that
     * were starred.
     */
    override fun undoDeletion(folderType: Int, folderId: Long, mailIds: List<Long>, starredMailIds: List<Long>) =
        restUiController.restore(folderId, mailIds, starredMailIds)

    override fun startMailCompose(activity: Activity, accountId: Long) {
        try {
            // An implicit mailto intent pinned to this app's package, so only this app's own
            // compose screen can receive it. If no screen matches, the error is logged and nothing
            // opens.
            activity.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).setPackage(activity.packageName).putExtra(EXTRA_ACCOUNT_ID, accountId))
        } catch (e: ActivityNotFoundException) {
            Timber.w(e, "No compose screen")
        }
    }

    override fun toggleStar(accountId: Long, mailId: Long, starred: Boolean) {
        // Launched on the adapter's scope, so the caller returns before the star is stored.
        scope.launch { restUiController.setStarred(listOf(mailId), starred) }
    }

    override fun onMailListItemClick(item: MailListContentItem, folderType: Int, activity: Activity, snackbarContainer: View, filters: Set<MailFilter>, folder: Folder) {
        // Launched with a fresh main-thread scope. Items that are not mail rows pass -1 as the
        // account id.
        MainScope().launch { mailListClickExecutor.get().execute(item, (item as? MailListMailItem)?.accountId ?: -1L, folderType, activity, filters, folder) }
    }

    override fun onActionItemClicked(
        actionHandler: MailListMenuActionHandler,
        mailSelector: MailSelectorInterface,
        accountId: Long,
        folder: Folder,
        folderType: Int,
        item: MenuItem,
    ): Boolean {
        // The ids are read once here, before finishActionMode, and each launched action works on
        // that set.
        val ids = mailSelector.getSelectedMailIds()
        // Only the three handled items end the action mode and return true. Any other item returns
        // false so the menu system passes it on.
        when (item.itemId) {
            // deleteMails runs on the background scope because it queries the mail table before it
            // deletes.
            R.id.action_delete -> scope.launch { deleteMails(folderType, ids, accountId) }
            R.id.action_star -> scope.launch { restUiController.setStarred(ids.toList(), true) }
            R.id.action_mark_read -> scope.launch { restUiController.setRead(ids.toList(), true) }
            else -> return false
        }
        actionHandler.finishActionMode()
        return true
    }

    override fun moveMessages(mailIds: Set<Long>, targetFolderId: Long) {
        // The move is handed off to the background scope, so this call returns before the move is
        // done.
        scope.launch { restUiController.move(mailIds, targetFolderId) }
    }

    override fun prepareMenu(mailSelector: MailSelectorInterface, accountId: Long, folderType: Int, menu: Menu) {
        val actions = getListOfSupportedActions(folderType, accountId)
        // The star item shows only where getListOfSupportedActions keeps it, and delete is
        // disabled while no mails are selected.
        menu.findItem(R.id.action_star)?.isVisible = MailListAction.STAR.name in actions
        menu.findItem(R.id.action_delete)?.isEnabled = mailSelector.getSelectedMailIds().isNotEmpty()
    }

    override fun loadMailListPclFromLocalDatabase(accountId: Long): Optional<PCLMessage> =
        Optional.ofNullable(runBlocking { pclMessageRepository.getMessageToDisplay(accountId, PCL_TAG) })

    private fun updateAccount(accountId: Long, change: Account.() -> Unit) {
        // Edits the stored account in place and then saves it. An unknown id is ignored.
        preferences.getAccount(accountId)?.let { it.change(); preferences.saveAccount(it) }
    }

    companion object {
        const val EXTRA_ACCOUNT_ID = "accountId"
        private const val PCL_TAG = "maillist"
        /**
         * The ids of the unified account and the unified inbox, which refreshFolder and
         * getDefaultFolder check before any per-account lookup.
         */
        private const val UNIFIED_ACCOUNT_ID = -100L
        private const val UNIFIED_INBOX_ID = -200L
        /**
         * Folder type values compared with the stored types and with the virtual folder
         * repository's types.
         */
        private const val INBOX = 0
        private const val TRASH = 3
        private const val SPAM = 5
        private const val SMART_INBOX = 12
        /**
         * Only these folder types get the app's own names. A type that is not in the map, such as
         * 4, keeps the folder name that was passed in.
         */
        private val SPECIAL_FOLDER_NAMES = mapOf(
            0 to R.string.special_mailbox_name_inbox,
            1 to R.string.special_mailbox_name_drafts,
            2 to R.string.special_mailbox_name_sent,
            3 to R.string.special_mailbox_name_trash,
            5 to R.string.special_mailbox_name_spam,
        )
    }
}
