/*
 * Backs the selected folder as an observable property: every assignment is stored, and a changed
 * folder is posted to the view model's LiveData and followed by a spotlight check.
 */
package com.meltarix.portal.mail.maillist.view

import com.meltarix.portal.mail.maillist.data.FolderRepresentation
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class MailListFragmentViewModelSelectedFolderProperty (
    initialValue: FolderRepresentation?,
    private val viewModel: MailListFragmentViewModel
) : ObservableProperty<FolderRepresentation?>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: FolderRepresentation?, newValue: FolderRepresentation?) {
        // Only id and isVirtual are compared, so assigning an equal folder does nothing, while
        // going from null to a folder counts as a change.
        if (newValue?.id != oldValue?.id || newValue?.isVirtual != oldValue?.isVirtual) {
            viewModel._selectedFolderChangedLiveData.postValue(newValue)
            viewModel.maybeShowSpotlightOnFolderChange(newFolder = newValue, oldFolder = oldValue)
        }
    }
}
