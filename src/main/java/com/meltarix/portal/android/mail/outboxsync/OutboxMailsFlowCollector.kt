/*
 * Adapts a flow of stored outbox mails into a flow of representations. Each emitted list is
 * converted mail by mail, with one attachment lookup per mail, and passed on to the wrapped
 * collector.
 */
package com.meltarix.portal.android.mail.outboxsync

import com.meltarix.portal.android.mail.outboxsync.entities.OutboxMail
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxMailRepresentation
import kotlinx.coroutines.flow.FlowCollector

class OutboxMailsFlowCollector(
    private val collector: FlowCollector<List<OutboxMailRepresentation>>,
    private val repo: OutboxRepo
) : FlowCollector<List<OutboxMail>> {

    override suspend fun emit(value: List<OutboxMail>) {
        collector.emit(value.map { repo.representationConverter.convertOutboxMailToOutboxMailRepresentation(it, repo.attachmentDao.hasAttachments(it.id)) })
    }
}
