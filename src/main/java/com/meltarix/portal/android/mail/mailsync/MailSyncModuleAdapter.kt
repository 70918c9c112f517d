package com.meltarix.portal.android.mail.mailsync

/**
 * The app's side of the mail sync module, handed to [MailSyncModule.init].
 */
interface MailSyncModuleAdapter
