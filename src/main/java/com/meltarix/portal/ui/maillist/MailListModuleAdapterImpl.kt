package com.meltarix.portal.ui.maillist

import com.meltarix.portal.mail.maillist.MailListModuleAdapter

/**
 * The app's [MailListModuleAdapter], handed to
 * [com.meltarix.portal.mail.maillist.MailListModule.init].
 */
class MailListModuleAdapterImpl : MailListModuleAdapter
