package com.meltarix.portal.mail.maillist.ui

import com.meltarix.portal.mail.maillist.data.MailListItem

/** What the list screen does once an action of its selection mode was carried out. */
interface MailListMenuActionHandler {
    fun finishActionMode()
}

/** Clicks on rows of the list. */
interface MailListItemActions {
    fun itemClicked(item: MailListItem, position: Int)
}
