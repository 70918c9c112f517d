package com.meltarix.portal.mail.maillist.helper

import android.content.Context
import com.meltarix.portal.mail.maillist.R

/** The texts of the One Inbox header. */
class OneInboxTextProvider(private val context: Context) {

    fun getSortByCategoriesText(): String = context.getString(R.string.one_inbox_sort_by_categories)
}
