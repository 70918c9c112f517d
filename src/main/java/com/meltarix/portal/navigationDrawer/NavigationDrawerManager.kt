package com.meltarix.portal.navigationDrawer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.model.Folder
import dagger.Lazy
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * The mail drawer's content: the account and folder selected in it, and the rows to pick from.
 */
class NavigationDrawerManager(
    private val preferences: Preferences,
    private val mailDatabase: Lazy<MailDatabase>,
    private val backgroundDispatcher: CoroutineDispatcher,
) {

    /** A row of the drawer: an account ([folder] null) or a folder of the selected account. */
    data class DrawerItem(val accountId: Long, val name: String, val folder: Folder?, val folderType: Int)

    @Volatile
    private var selectedAccountId = -333L

    @Volatile
    private var selectedFolder = Folder.InvalidFolder

    private val _selection = MutableLiveData<Pair<Long, Folder>>()

    /** The selected account and folder; set from any thread. */
    val selection: LiveData<Pair<Long, Folder>> = _selection

    fun setSelectedFolder(folder: Folder) {
        selectedFolder = folder
        _selection.postValue(selectedAccountId to folder)
    }

    fun setSelectedFolderAndAccount(folder: Folder, accountId: Long) {
        selectedAccountId = accountId
        setSelectedFolder(folder)
    }

    /** Every account; under the selected one its folders, then its smart folders. */
    suspend fun getDrawerItems(accountId: Long): List<DrawerItem> = withContext(backgroundDispatcher) {
        val db = mailDatabase.get()
        preferences.accounts.flatMap { account ->
            val accountRow = DrawerItem(account.id, account.loginName, null, -1)
            if (account.id != accountId) {
                listOf(accountRow)
            } else {
                listOf(accountRow) +
                    db.folderDao().getAllByAccountSorted(account.uuid).map { DrawerItem(account.id, it.name, Folder(it.id, false), it.folderType) } +
                    db.virtualFolderDao().getVirtualFolders(account.uuid).map { DrawerItem(account.id, it.name, Folder(it.id, true), it.folderType) }
            }
        }
    }
}
