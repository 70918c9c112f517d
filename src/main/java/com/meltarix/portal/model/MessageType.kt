package com.meltarix.portal.model

/**
 * What a row of the mail table holds; [text] is the value of its message-type column.
 */
enum class MessageType(val text: String) {
    EMAIL("email"),
    INBOX_AD("inboxad"),
    NEWS("news"),
    GOOGLE("google"),
    CRITEO("criteo"),
    ;

    companion object {
        @JvmStatic
        fun isEmail(type: String?): Boolean = type == EMAIL.text

        @JvmStatic
        fun isInboxAd(type: String?): Boolean = type == INBOX_AD.text

        @JvmStatic
        fun isNews(type: String?): Boolean = type == NEWS.text

        @JvmStatic
        fun isGoogleAd(type: String?): Boolean = type == GOOGLE.text

        @JvmStatic
        fun isCriteoAd(type: String?): Boolean = type == CRITEO.text
    }
}
