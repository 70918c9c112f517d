package com.meltarix.portal.ui.maillist.view

/** The mails selected on the list screen. */
interface MailSelectorInterface {
    fun getSelectedMailIds(): Set<Long>
}
