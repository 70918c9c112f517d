package com.meltarix.portal.ui.maildetails

import android.app.Activity
import android.content.Intent
import androidx.core.content.IntentCompat
import com.meltarix.portal.model.Folder

/** A smart-inbox category an activity asks the mail tab to open when it finishes. */
data class SmartInboxResult(val accountId: Long, val folder: Folder)

const val EXTRA_SMART_INBOX_ACCOUNT_ID = "SmartInboxResult.AccountId"
const val EXTRA_SMART_INBOX_FOLDER = "SmartInboxResult.Folder"

/** The category of an OK result that names one; null for any other result. */
fun getResultFromActivityResult(resultCode: Int, data: Intent?): SmartInboxResult? {
    if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra(EXTRA_SMART_INBOX_ACCOUNT_ID)) return null
    val folder = IntentCompat.getParcelableExtra(data, EXTRA_SMART_INBOX_FOLDER, Folder::class.java) ?: return null
    return SmartInboxResult(data.getLongExtra(EXTRA_SMART_INBOX_ACCOUNT_ID, -333L), folder)
}
