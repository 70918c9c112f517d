package com.meltarix.portal.ui.utils

import android.content.Context
import android.text.format.DateUtils

/** The date of a row: the time for today's mails, else the day. */
class MailTimeFormatter(private val context: Context) {

    fun format(timeMillis: Long): String = DateUtils.formatDateTime(
        context,
        timeMillis,
        if (DateUtils.isToday(timeMillis)) DateUtils.FORMAT_SHOW_TIME else DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_MONTH,
    )
}
