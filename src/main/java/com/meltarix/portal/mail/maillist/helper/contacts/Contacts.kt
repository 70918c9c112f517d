package com.meltarix.portal.mail.maillist.helper.contacts

import android.content.Context
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Email
import timber.log.Timber

/** The address book, as far as the list badges use it. */
class Contacts(private val context: Context) {

    /** The photo of the contact with the address [email], or null (also without the permission). */
    fun getPhotoUri(email: String): Uri? = try {
        context.contentResolver.query(Email.CONTENT_URI, arrayOf(Email.PHOTO_URI), "${Email.ADDRESS} = ?", arrayOf(email), null)
            ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0)?.let(Uri::parse) else null }
    } catch (e: SecurityException) {
        Timber.d(e, "No access to the contacts")
        null
    }
}
