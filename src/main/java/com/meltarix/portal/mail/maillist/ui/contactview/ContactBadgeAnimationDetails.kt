package com.meltarix.portal.mail.maillist.ui.contactview

/** How a row's badge turns when the row is selected or deselected; null binds it without a turn. */
class ContactBadgeAnimationDetails(val toSelected: Boolean)
