/*
 * Wraps a value that may be null; isPresent is true just when it is not, so ofNullable(null)
 * behaves like empty().
 */
package com.meltarix.portal.android.lib.util

/** A value that may be absent. */
class Optional<T> private constructor(val value: T?) {

    val isPresent: Boolean
        get() = value != null

    companion object {
        @JvmStatic
        fun <T> empty(): Optional<T> = Optional(null)

        @JvmStatic
        fun <T> ofNullable(value: T?): Optional<T> = Optional(value)
    }
}
