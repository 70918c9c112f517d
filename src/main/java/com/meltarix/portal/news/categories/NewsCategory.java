package com.meltarix.portal.news.categories;

import androidx.annotation.StringRes;

/**
 * A news category: the tag the news pages know it by and its title.
 */
public class NewsCategory {

    private final String tag;

    @StringRes
    private final int title;

    public NewsCategory(String tag, @StringRes int title) {
        this.tag = tag;
        this.title = title;
    }

    public String getTag() {
        return tag;
    }

    @StringRes
    public int getTitle() {
        return title;
    }
}
