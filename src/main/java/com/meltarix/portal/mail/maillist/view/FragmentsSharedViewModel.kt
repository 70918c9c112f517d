package com.meltarix.portal.mail.maillist.view

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.meltarix.portal.model.Folder

/**
 * Shared by the host activity's screens: the account (and folder) the mail tab switched to last.
 */
class FragmentsSharedViewModel : ViewModel() {

    private val _accountChange = MutableLiveData<Pair<Long, Folder?>>()
    val accountChange: LiveData<Pair<Long, Folder?>> = _accountChange

    fun onAccountChange(accountId: Long, folder: Folder?) {
        _accountChange.value = accountId to folder
    }
}
