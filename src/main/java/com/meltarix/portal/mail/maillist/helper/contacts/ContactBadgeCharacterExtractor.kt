package com.meltarix.portal.mail.maillist.helper.contacts

import com.meltarix.portal.mail.maillist.helper.AddressWrapper

/** The letter a badge without a photo shows: the first letter of the sender's name, else of the address. */
class ContactBadgeCharacterExtractor(private val addressWrapper: AddressWrapper) {

    fun extract(fromField: String?): String {
        val address = addressWrapper.parseUnencoded(fromField)?.firstOrNull() ?: return "?"
        return (address.personal ?: address.address).firstOrNull { it.isLetterOrDigit() }?.toString() ?: "?"
    }
}
