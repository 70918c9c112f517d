package com.meltarix.portal.core

/**
 * The app's side of the outbox sync module, handed to
 * [com.meltarix.portal.android.mail.outboxsync.OutboxSyncModule.init].
 */
class MailOutboxSyncModuleAdapter
