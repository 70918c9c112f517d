/*
 * Wraps an entity-list flow so that each collection subscribes upstream with a
 * MailListFragmentViewModelMappedCollector, turning every emitted entity list into mail items.
 */
package com.meltarix.portal.mail.maillist.view

import com.meltarix.portal.android.database.room.entities.MailListEntity
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MailListFragmentViewModelMappedFlow(
    val upstream: Flow<List<MailListEntity>>,
    val viewModel: MailListFragmentViewModel
) : Flow<List<MailListMailItem>> {

    /**
     * Nothing runs until collect is called, and each call starts its own upstream collection.
     */
    override suspend fun collect(collector: FlowCollector<List<MailListMailItem>>) {
        upstream.collect(
            MailListFragmentViewModelMappedCollector(
                downstream = collector,
                viewModel = viewModel
            )
        )
    }
}
