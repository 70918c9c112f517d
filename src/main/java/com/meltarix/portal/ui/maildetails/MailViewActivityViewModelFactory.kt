/*
 * Builds the mail view's view model and hands it the six dependencies this factory was constructed
 * with. The activity passes the factory to ViewModelProvider, which calls create only when no
 * instance exists yet for that owner.
 */
package com.meltarix.portal.ui.maildetails

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.android.mail.mailsync.repo.VirtualFolderRepository
import com.meltarix.portal.android.mail.tracking.MailModuleTracker
import com.meltarix.portal.database.providers.clients.MailProviderClient
import com.meltarix.portal.database.repositories.MailRepository
import com.meltarix.portal.helper.FolderHelperWrapper
import kotlinx.coroutines.CoroutineDispatcher

class MailViewActivityViewModelFactory(
    private val mailProviderClient: MailProviderClient,
    private val mailRepository: MailRepository,
    private val virtualFolderRepository: VirtualFolderRepository,
    private val mailModuleTracker: MailModuleTracker,
    private val backgroundDispatcher: CoroutineDispatcher,
    private val folderHelperWrapper: FolderHelperWrapper,
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A requested class that the view model's type cannot be assigned to fails here with
        // IllegalArgumentException, before any cast is tried.
        require(modelClass.isAssignableFrom(MailViewActivityViewModel::class.java)) { "Unknown view model $modelClass" }
        return modelClass.cast(
            MailViewActivityViewModel(
                mailProviderClient, mailRepository, virtualFolderRepository, mailModuleTracker, backgroundDispatcher, folderHelperWrapper
            )
        )!!
    }
}
