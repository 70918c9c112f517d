/*
 * Fetches the identifiers of the mails that a virtual folder's server-side query matches, limited
 * to mails after a given internal date, and returns them as a list. execute builds the date
 * condition and calls the account's communicator with the folder's remoteQuery and the ETag. A
 * non-successful status becomes ResponseCodeException, and the plain-text body is handed to
 * convertToList.
 */
package com.meltarix.portal.android.mail.mailsync.network

import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.android.mail.mailsync.MailSyncModuleAdapter
import com.meltarix.portal.android.mail.mailsync.exception.ResponseCodeException
import com.meltarix.portal.android.mail.mailsync.response.MailUriHelper
import dagger.Lazy
import java.io.IOException
import timber.log.Timber

class GetSmartFolderMessageIdsCommand(private val adapter: Lazy<MailSyncModuleAdapter>) {

    @Throws(CommandException::class)
    fun execute(
        accountUuid: String,
        virtualFolder: VirtualFolderEntity,
        mailDateAfter: Long?,
        eTag: String?
    ): List<String> {
        var internalDateCondition = "mail.internaldate.after:"
        // Null and 0 both give "mail.internaldate.after:0", and 1700 gives
        // "mail.internaldate.after:1700".
        if (mailDateAfter == null || mailDateAfter == 0L) {
            internalDateCondition += 0
        } else {
            internalDateCondition += mailDateAfter
        }

        try {
            val response = adapter.get()
                .getMailSyncServiceCommunicator(accountUuid)
                .getMessagesIds(virtualFolder.remoteQuery, internalDateCondition, eTag)

            if (!response.isSuccessful) {
                throw ResponseCodeException("GetMessagesIdsCommand", response.code())
            }

            val body = response.body()
            if (body != null) {
                return convertToList(body.string())
            }
        } catch (e: RequestException) {
            // The IOException thrown here leaves execute directly, because the sibling catch below
            // does not catch it.
            if (e.innerException is IOException) {
                throw IOException("IO exception", e)
            } else {
                throw e
            }
        } catch (e: IOException) {
            // A body that cannot be read is logged and rethrown, so the caller does not take the
            // folder for an empty one.
            Timber.e(e, "Failed while extracting ids from the response body")
            throw e
        }

        // Reached only when the response was successful but carried no body.
        return emptyList()
    }

    /**
     * Delimiters are tried in the order given, so "a\r\n\r\nb" splits into "a", "" and "b". The
     * empty part is dropped and each remaining id goes through ensureDoubleBackPath.
     */
    fun convertToList(bodyString: String): List<String> {
        return bodyString.split("\r\n", "\n", "\r")
            .filter { it.isNotEmpty() }
            .map(MailUriHelper::ensureDoubleBackPath)
    }
}
