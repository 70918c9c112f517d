package com.meltarix.portal.news;

import com.meltarix.portal.android.lib.moduleintegrator.module.IntentResolver;

/**
 * Resolves the intents of the news module.
 */
public class NewsIntentResolver implements IntentResolver {
}
