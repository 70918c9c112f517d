package com.meltarix.portal.database.providers.clients

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import androidx.core.text.HtmlCompat
import com.meltarix.portal.android.database.room.RoomMailProvider
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.ui.maillist.viewmodel.MailFilter

/**
 * Reads and writes the mail table through [RoomMailProvider], so that its observers hear of
 * writes. Lists come newest first, as the mail list shows them.
 */
class MailProviderClient(private val context: Context) {

    private val mailUri get() = RoomMailProvider.getMailUri(RoomMailProvider.getAuthority(context))

    fun deleteMailsByUuid(uuids: Array<String>) {
        context.contentResolver.delete(
            RoomMailProvider.getMailUri(RoomMailProvider.getAuthority(context)),
            "remote_mail_uid IN (${uuids.joinToString(",") { "?" }})",
            uuids,
        )
    }

    /** The account's shown mails whose subject, sender, recipients or text contain [query]. */
    fun querySearchForMails(query: String, accountId: Long): List<Mail> {
        val pattern = "%" + query.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%"
        val selection = "account_id = ? AND isVisible = 1 AND (" +
            SEARCH_COLUMNS.joinToString(" OR ") { "$it LIKE ? ESCAPE '\\'" } + ")"
        return queryMails(selection, arrayOf(accountId.toString()) + Array(SEARCH_COLUMNS.size) { pattern }).orEmpty()
    }

    /**
     * The shown mails of the folder that pass [filters] (as the mail list applies them); null if
     * the provider gives no cursor.
     */
    fun getMailsForFolder(accountId: Long, folderId: Long, filters: Set<MailFilter>): List<Mail>? {
        val selection = StringBuilder("account_id = ? AND folderId = ? AND isVisible = 1")
        val args = mutableListOf(accountId.toString(), folderId.toString())
        // READ and UNREAD together restrict nothing.
        if ((MailFilter.UNREAD in filters) != (MailFilter.READ in filters)) {
            selection.append(" AND isUnread = ?")
            args += if (MailFilter.UNREAD in filters) "1" else "0"
        }
        if (MailFilter.ATTACHMENTS in filters) selection.append(" AND hasAttachments = 1")
        if (MailFilter.FAVORITE in filters) selection.append(" AND isStarred = 1")
        return queryMails(selection.toString(), args.toTypedArray())
    }

    fun getMail(mailId: Long): Mail? = queryMails("id = ?", arrayOf(mailId.toString()))?.firstOrNull()

    /** The mail's text: the plain body, else the HTML body as text; null before it is loaded. */
    fun getMailBody(mailId: Long): String? =
        context.contentResolver.query(mailUri, arrayOf("body", "htmlBody"), "id = ?", arrayOf(mailId.toString()), null)?.use {
            if (!it.moveToFirst()) return null
            it.getString(0) ?: it.getString(1)?.let { html -> HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString() }
        }

    fun markAsRead(mailId: Long) {
        context.contentResolver.update(mailUri, ContentValues().apply { put("isUnread", false) }, "id = ?", arrayOf(mailId.toString()))
    }

    private fun queryMails(selection: String, selectionArgs: Array<String>): List<Mail>? =
        context.contentResolver.query(mailUri, null, selection, selectionArgs, "internalDate DESC")?.use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.toMail() else null }.toList()
        }

    private fun Cursor.toMail() = Mail(
        id = getLong(getColumnIndexOrThrow("id")),
        uid = getString(getColumnIndexOrThrow("remote_mail_uid")),
        accountId = getLong(getColumnIndexOrThrow("account_id")),
        folderId = getLong(getColumnIndexOrThrow("folderId")),
        subject = getString(getColumnIndexOrThrow("subject")),
        sender = getString(getColumnIndexOrThrow("sender")) ?: getString(getColumnIndexOrThrow("email_from")),
        to = getString(getColumnIndexOrThrow("email_to")),
        date = getLong(getColumnIndexOrThrow("internalDate")),
        isUnread = getInt(getColumnIndexOrThrow("isUnread")) != 0,
        hasAttachments = getInt(getColumnIndexOrThrow("hasAttachments")) != 0,
        mailType = getString(getColumnIndexOrThrow("messageType")),
    )

    private companion object {
        val SEARCH_COLUMNS = listOf("subject", "sender", "email_from", "email_to", "body")
    }
}
