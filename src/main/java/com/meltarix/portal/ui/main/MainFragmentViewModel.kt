package com.meltarix.portal.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.lib.moduleintegrator.module.AccountUiEvents
import com.meltarix.portal.android.mail.mailsync.repo.VirtualFolderRepository
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.model.Folder
import com.meltarix.portal.ui.folder.FolderSelectedListener
import com.meltarix.portal.util.viewmodel.Event
import dagger.Lazy
import javax.inject.Provider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * The mail tab's state: the account and folder picked to open next, and the folder lookups the tab
 * needs (by type, the type of a folder, an account's default folder).
 */
class MainFragmentViewModel(
    private val preferences: Preferences,
    private val mailDatabase: Lazy<MailDatabase>,
    private val virtualFolderRepository: VirtualFolderRepository,
    private val mailListModuleAdapter: MailListModuleAdapter,
    private val backgroundDispatcher: CoroutineDispatcher,
) : ViewModel(), AccountUiEvents, FolderSelectedListener {

    private val _accountChangeLiveData = MutableLiveData<Pair<Long, Folder?>>()
    val accountChangeLiveData: LiveData<Pair<Long, Folder?>> = _accountChangeLiveData

    private val _folderChangeLiveData = MutableLiveData<Event<FolderToOpen>?>()
    val folderChangeLiveData: LiveData<Event<FolderToOpen>?> = _folderChangeLiveData

    /** Whether One Inbox was on for the account when the tab last resumed. */
    var wasAccountOneInbox = false

    fun getAccountFromId(id: Long): Account? = preferences.getAccount(id)

    override fun onAccountSelected(accountId: Long) = openDefaultFolderForAccount(accountId)

    override fun onFolderSelected(accountId: Long, folder: Folder, folderType: Int) =
        openSmartInboxCategory(accountId, folder, folderType)

    /**
     * Opens [folder]: orders (11), and newsletters (10) once the user turned their web view on, have
     * a screen of their own; every other folder opens in the mail list.
     */
    fun openSmartInboxCategory(accountId: Long, folder: Folder, folderType: Int) {
        val special = folderType == ORDERS ||
            folderType == NEWSLETTER && getAccountFromId(accountId)?.isNewsletterWebViewUserEnabled == true
        _folderChangeLiveData.value = Event(FolderToOpen(accountId, folder, folderType, special))
    }

    /** The folder's type; -1 for a folder that is not stored. */
    fun getFolderType(folder: Folder): Int = onBackground {
        if (folder.isVirtual) {
            virtualFolderRepository.getVirtualFolder(folder.folderId)?.folderType
        } else {
            mailDatabase.get().folderDao().getFolder(folder.folderId)?.folderType
        }
    } ?: -1

    /** The account's folder of [type] (a smart folder for the smart types); InvalidFolder if it has none. */
    fun getFolderForType(type: Int, accountId: Long): Folder = onBackground {
        if (FolderTypes.isVirtualFolderType(type)) {
            virtualFolderRepository.getVirtualFolderId(accountId, type)?.let { Folder(it, true) }
        } else {
            mailDatabase.get().folderDao().getFolderId(accountId, type)?.let { Folder(it, false) }
        }
    } ?: Folder.InvalidFolder

    suspend fun getDefaultFolderIdForAccount(accountId: Long): Folder =
        withContext(backgroundDispatcher) { mailListModuleAdapter.getDefaultFolder(accountId) }

    fun openDefaultFolderForAccount(accountId: Long) {
        viewModelScope.launch { _accountChangeLiveData.value = accountId to getDefaultFolderIdForAccount(accountId) }
    }

    /** The smart inbox in place of the inbox while One Inbox is on for the account, else [folder]. */
    fun getSmartInboxFolderOrDefault(folder: Folder, accountId: Long): Folder {
        if (getAccountFromId(accountId)?.isOneInboxActive != true || getFolderType(folder) != INBOX) return folder
        return getFolderForType(SMART_INBOX, accountId).takeIf { it != Folder.InvalidFolder } ?: folder
    }

    // Room refuses the main thread; these lookups are short.
    private fun <T> onBackground(block: () -> T): T = runBlocking(backgroundDispatcher) { block() }

    private companion object {
        const val INBOX = 0
        const val NEWSLETTER = 10
        const val ORDERS = 11
        const val SMART_INBOX = 12
    }
}

/** Makes the mail tab's [MainFragmentViewModel]. */
class MainFragmentViewModelFactory(private val viewModelProvider: Provider<MainFragmentViewModel>) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = viewModelProvider.get() as T
}
