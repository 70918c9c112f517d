package com.meltarix.portal.mail.maillist.helper

/** One address of an address header: the [address] and the display name, if it had one. */
class Address(val address: String, val personal: String?)

/** Splits address headers as the server sends them: `Name <a@b>, c@d`. */
class AddressWrapper {

    /** The addresses of [field], in order; null for a missing field. */
    fun parseUnencoded(field: String?): Array<Address>? =
        field?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.map { part ->
            val open = part.lastIndexOf('<')
            if (open >= 0 && part.endsWith(">")) {
                Address(part.substring(open + 1, part.length - 1).trim(), part.substring(0, open).trim().trim('"').ifEmpty { null })
            } else {
                Address(part, null)
            }
        }?.toTypedArray()
}
