package com.meltarix.portal.android.onlinestorage.module.cloudcore.glide

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.meltarix.portal.android.lib.rest.HeaderProvider

/**
 * A Glide model for a preview URL: the request carries the headers of [headerProvider] as they
 * are when it is sent, and the cache key leaves out the query (which may carry a token), so a
 * cached preview is found again after the token changed.
 */
class CachingGlideUrl(
    headerProvider: HeaderProvider,
    private val url: String,
    private val size: Int,
) : GlideUrl(url, Headers { headerProvider.getHeaders() }) {

    override fun getCacheKey(): String = "${url.substringBefore('?')}#$size"
}
