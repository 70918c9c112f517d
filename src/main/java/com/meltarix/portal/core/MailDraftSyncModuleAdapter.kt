package com.meltarix.portal.core

/**
 * The app's side of the draft sync module, handed to
 * [com.meltarix.portal.android.mail.draftsync.DraftSyncModule.init].
 */
class MailDraftSyncModuleAdapter
