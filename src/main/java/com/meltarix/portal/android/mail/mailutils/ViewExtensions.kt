package com.meltarix.portal.android.mail.mailutils

import android.content.Context
import android.util.TypedValue
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.IdRes

/** The child view [id], looked up on first use. */
fun <T : View> View.lazyBindView(@IdRes id: Int): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) { findViewById<T>(id)!! }

/** The colour the theme gives [attr]; 0 when it gives none. */
fun Context.resolveColorAttribute(@AttrRes attr: Int): Int {
    val value = TypedValue()
    return if (theme.resolveAttribute(attr, value, true)) value.data else 0
}

fun Context.lazyResolveColorAttribute(@AttrRes attr: Int): Lazy<Int> = lazy(LazyThreadSafetyMode.NONE) { resolveColorAttribute(attr) }
