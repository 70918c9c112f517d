package com.meltarix.portal.trackandtrace

import com.meltarix.portal.android.database.room.entities.MailListEntity

/** An order as the shopping list shows it, read from its order mail. */
data class Order(val mailId: Long, val shop: String, val title: String, val date: Long, val from: String, val hasAttachments: Boolean)

/** Reads orders from the mails of the orders (shopping) smart folder. */
class OrderConverter {

    fun convert(mail: MailListEntity): Order =
        Order(mail.id, shopOf(mail.sender), mail.subject.orEmpty(), mail.internalDate, mail.from ?: mail.sender, mail.hasAttachments)

    // "Shop <orders@shop.example>" is "Shop"; a bare address is its domain.
    private fun shopOf(sender: String): String =
        sender.substringBefore('<').trim().trim('"').takeIf { it.isNotEmpty() && '@' !in it }
            ?: sender.substringAfter('@').trimEnd('>', ' ')
}
