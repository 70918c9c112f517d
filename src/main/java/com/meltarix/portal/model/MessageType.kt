package com.meltarix.portal.model

/**
 * What a row of the mail table holds; [text] is the value of its message-type column. Inbox ads
 * come with one of these as their type too, where "email" (or none) names a plain inbox ad.
 */
enum class MessageType(val text: String) {
    EMAIL("email"),
    INBOX_AD("inboxad"),
    EMAIL_NEWS("news"),
    CHROMETAB("chrometab"),
    GOOGLE("google"),
    CRITEO("criteo"),
    LEADGEN("leadgen"),
    ;

    companion object {
        /** An unknown or missing type is a mail's. */
        @JvmStatic
        fun fromString(text: String?): MessageType = entries.firstOrNull { it.text == text } ?: EMAIL

        /** The type an ad of the server's [type] is stored with: never [EMAIL]. */
        @JvmStatic
        fun fromInboxAdResponse(type: String?): MessageType = fromString(type).takeUnless { it == EMAIL } ?: INBOX_AD

        @JvmStatic
        fun isEmail(text: String?): Boolean = text == EMAIL.text

        @JvmStatic
        fun isInboxAd(text: String?): Boolean = text == INBOX_AD.text || text == CHROMETAB.text

        @JvmStatic
        fun isNews(text: String?): Boolean = text == EMAIL_NEWS.text

        @JvmStatic
        fun isGoogleAd(text: String?): Boolean = text == GOOGLE.text

        @JvmStatic
        fun isCriteoAd(text: String?): Boolean = text == CRITEO.text
    }
}
