package com.meltarix.portal.core

import com.meltarix.portal.android.mail.mailsync.MailSyncModuleAdapter

/**
 * The app's [MailSyncModuleAdapter], handed to
 * [com.meltarix.portal.android.mail.mailsync.MailSyncModule.init].
 */
class MailSyncModuleAdapterImpl : MailSyncModuleAdapter
