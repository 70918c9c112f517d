package com.meltarix.portal.android.lib.string

object StringUtils {

    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()

    /** The items' texts with [separator] between them: join(",", [7, 9]) is "7,9". */
    @JvmStatic
    fun join(separator: String, items: Iterable<*>): String = items.joinToString(separator)
}
