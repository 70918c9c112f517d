/*
 * Adapts an upstream collector of entity lists: each emitted list is first reported to the view
 * model's trusted-image visibility definer, then mapped item by item into mail items and forwarded
 * downstream.
 */
package com.meltarix.portal.mail.maillist.view

import com.meltarix.portal.android.database.room.entities.MailListEntity
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import kotlinx.coroutines.flow.FlowCollector

internal class MailListFragmentViewModelMappedCollector<T>(
    val downstream: FlowCollector<List<MailListMailItem>>,
    val viewModel: MailListFragmentViewModel
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Upstream must emit a List<MailListEntity>, since T is not checked here.
        val entities = value as List<MailListEntity>
        viewModel.trustedImageVisibilityDefiner.onMailListCollect(
            mailListEntities = entities,
            // -300 is used when no folder is selected
            folderId = viewModel.selectedFolder?.id ?: -300L,
            folderName = viewModel.mapToCocosFolderName()
        )
        // Mapping runs only after the definer call and keeps the list's order.
        val converted = entities.map { entity -> viewModel.createMailItem(entity) }
        downstream.emit(converted)
    }
}
