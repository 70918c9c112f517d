/*
 * Holds the fixed list of five news categories.
 */
package com.meltarix.portal.news.categories;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.web.mobile.android.mail.R;

/**
 * The news categories, in the order the drawer lists them. The first one is shown first.
 */
public final class NewsCategoryProvider {

    /**
     * Built once and unmodifiable. The order is the drawer's order, and NewsFragment defaults to
     * the first entry.
     */
    private static final List<NewsCategory> NEWS_CATEGORIES = Collections.unmodifiableList(Arrays.asList(
            new NewsCategory("top", R.string.news_category_top),
            new NewsCategory("politics", R.string.news_category_politics),
            new NewsCategory("economy", R.string.news_category_economy),
            new NewsCategory("sports", R.string.news_category_sports),
            new NewsCategory("entertainment", R.string.news_category_entertainment)));

    private NewsCategoryProvider() {
    }

    /**
     * Returns the same shared list on each call, and modifying it throws
     * UnsupportedOperationException.
     */
    public static List<NewsCategory> getNewsCategories() {
        return NEWS_CATEGORIES;
    }
}
