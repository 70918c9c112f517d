package com.meltarix.portal.mail.maillist

/**
 * The app's side of the mail list module, handed to [MailListModule.init].
 */
interface MailListModuleAdapter
