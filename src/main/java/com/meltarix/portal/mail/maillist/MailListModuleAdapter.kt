/*
 * Declares the calls the mail list makes back into the host app. The list code reaches the
 * implementation through MailListModule.adapter once init has stored it. Most calls take an
 * accountId, so answers can differ per account. The suspend functions must be called from a
 * coroutine. The rest are plain synchronous calls, and one returns a Flow to be collected.
 */
package com.meltarix.portal.mail.maillist

import android.app.Activity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import com.meltarix.android.pcl.model.PCLMessage
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.lib.util.Optional
import com.meltarix.portal.android.mail.tracking.TrackerSection
import com.meltarix.portal.android.mail.tracking.TrackerType
import com.meltarix.portal.mail.maillist.data.MailListContentItem
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.ui.MailListMenuActionHandler
import com.meltarix.portal.model.Folder
import com.meltarix.portal.ui.maillist.oneinbox.MailListFolderItem
import com.meltarix.portal.ui.maillist.view.MailSelectorInterface
import com.meltarix.portal.ui.maillist.viewmodel.MailFilter
import kotlinx.coroutines.flow.Flow

/**
 * The app's side of the mail list module, handed to [MailListModule.init]: its accounts, folders,
 * sync, mail actions, features and tracking as the list uses them.
 */
@Suppress("TooManyFunctions")
interface MailListModuleAdapter {

    /**
     * Two suspend overloads: one for a list item with a TrackerType, one for an account-level
     * event with section, labels and media code; trackMailListSmartCategory below is not suspend.
     */
    suspend fun track(item: MailListItem, type: TrackerType)
    suspend fun trackCustomUrl(url: String)
    suspend fun track(accountId: Long, section: TrackerSection, labels: String, mediaCode: String)
    fun trackMailListSmartCategory(section: TrackerSection, accountId: Long, folderType: Int, newMailsCount: Int)

    fun isIAPUpsellFeatureActivatedForAccount(accountId: Long): Boolean
    fun isSwipe2UpsellFeatureActivatedForAccount(accountId: Long): Boolean
    /**
     * Takes a Boolean flag instead of an account id, so callers must turn an account into that
     * flag first, for instance through isGMXCom below; it answers synchronously.
     */
    fun isEntryPointAvailableBlocking(isGmxCom: Boolean): Boolean
    fun getTrackingLabelsForSwipeToDeleteEntryPoint(isGmxCom: Boolean): String
    fun isGMXCom(accountId: Long): Boolean
    fun submitHandledCrash(exception: Exception, message: String)
    suspend fun isSmartFolderFeatureActivatedForAccount(accountId: Long): Boolean
    fun isNewsletterWebviewFeatureActivatedForAccount(accountId: Long): Boolean
    fun isNewsletterWebviewPacsConfigured(accountId: Long): Boolean
    fun isPGPEnabled(accountId: Long): Boolean
    fun isPGPPossible(accountId: Long): Boolean

    fun isCategoryNavigationExpanded(accountId: Long): Boolean
    fun setCategoryNavigationExpanded(accountId: Long, expanded: Boolean)
    fun isOneInboxFeatureActivatedForAccount(accountId: Long): Boolean
    fun isOneInboxFeatureAvailableForBrand(): Boolean
    fun isOneInboxEnabledByPacsOrCocos(accountId: Long): Boolean
    fun onOneInboxChange(accountId: Long, active: Boolean)
    suspend fun getSmartInboxMailListFolders(accountId: Long): List<MailListFolderItem>
    /**
     * Each shown check takes an accountId and returns a Boolean, while the two set functions take
     * only the accountId and no value, so they can mark a flag as set but offer no way to clear
     * it.
     */
    fun isOneInboxSpotLightToggleShown(accountId: Long): Boolean
    fun isOneInboxSpotLightExpandIconShown(accountId: Long): Boolean
    fun setOneInboxSpotLightToggleShown(accountId: Long)
    fun setOneInboxSpotLightExpandIconShown(accountId: Long)
    /**
     * Returns a Flow instead of a Boolean, so collectors receive new values over time; unlike its
     * neighbours it takes no accountId.
     */
    fun isOneInboxSpotLightEnabledByCocos(): Flow<Boolean>

    fun getSubFoldersCountForFolder(folderId: Long): Int
    fun getListOfSupportedActions(folderType: Int, accountId: Long): List<String>
    /**
     * Both this and getFolderEnglishName are nullable, so callers must handle an account or folder
     * type with no result.
     */
    fun getAccountUuid(accountId: Long): String?
    fun getFolderEnglishName(folderType: Int, accountId: Long): String?
    fun getWebDe3WayCheckedFolderName(accountId: Long, folderType: Int, folderName: String): String
    /**
     * Suspends until the refresh finishes and reports success as a Boolean; loadMoreMails below
     * returns nothing, so its outcome can't be read from the call.
     */
    suspend fun refreshFolder(accountId: Long, folder: Folder): Boolean
    suspend fun getDefaultFolder(accountId: Long): Folder
    suspend fun loadMoreMails(accountId: Long, folder: Folder)
    fun isSpamFolder(folder: Folder): Boolean
    fun isTrashFolder(folder: Folder): Boolean
    fun onFolderSelected(hostActivity: HostActivityApi, accountId: Long, folder: Folder, folderType: Int)
    fun setComingFrom(hostActivity: HostActivityApi, fromSmartInbox: Boolean)
    suspend fun selectCorrectFolderInDrawer(parentFragment: Fragment, accountId: Long, isOneInboxActive: Boolean)
    fun setSelectedFolderAndAccountInDrawer(folder: Folder, accountId: Long)
    fun updateLastVisitDateOfFolder(accountId: Long, folder: Folder)

    val isConnectedToInternet: Boolean
    fun directlyDeleteNotUndoableSwipes(): Boolean
    fun setDirectlyDeleteNotUndoableSwipes(directlyDelete: Boolean)
    /**
     * deleteMails takes a Set of ids, so duplicates collapse, while undoDeletion takes Lists
     * together with a folder id and a separate list of starred mail ids.
     */
    fun deleteMails(folderType: Int, mailIds: Set<Long>, accountId: Long)
    fun undoDeletion(folderType: Int, folderId: Long, mailIds: List<Long>, starredMailIds: List<Long>)
    fun startMailCompose(activity: Activity, accountId: Long)
    fun toggleStar(accountId: Long, mailId: Long, starred: Boolean)
    fun onMailListItemClick(item: MailListContentItem, folderType: Int, activity: Activity, snackbarContainer: View, filters: Set<MailFilter>, folder: Folder)
    fun onActionItemClicked(
        actionHandler: MailListMenuActionHandler,
        mailSelector: MailSelectorInterface,
        accountId: Long,
        folder: Folder,
        folderType: Int,
        item: MenuItem,
    ): Boolean
    fun moveMessages(mailIds: Set<Long>, targetFolderId: Long)
    fun prepareMenu(mailSelector: MailSelectorInterface, accountId: Long, folderType: Int, menu: Menu)

    /**
     * Returns an Optional rather than a nullable PCLMessage, so callers check presence on the
     * wrapper; it is not suspend, so any database read it does finishes before the call returns.
     */
    fun loadMailListPclFromLocalDatabase(accountId: Long): Optional<PCLMessage>
}
