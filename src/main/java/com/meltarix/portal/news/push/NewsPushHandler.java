/*
 * Handles push messages of type breaking_news that carry a newsId. It stores a high-priority
 * news-tab badge in NewsPreferenceManager that expires one day later.
 */
package com.meltarix.portal.news.push;

import com.meltarix.portal.android.lib.moduleintegrator.module.Push;
import com.meltarix.portal.news.preferences.NewsPreferenceManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Handles the news push messages: a breaking news message becomes the news tab's badge for a day.
 */
public class NewsPushHandler implements Push {

    static final String KEY_TYPE = "type";

    static final String KEY_NEWS_ID = "newsId";

    static final String TYPE_BREAKING_NEWS = "breaking_news";

    /**
     * One day, which is 86,400,000 ms.
     */
    private static final long BREAKING_NEWS_BADGE_LIFETIME = TimeUnit.DAYS.toMillis(1);

    @Override
    public boolean onMessageReceived(Map<String, String> data) {
        // A message of another type, or one without a newsId, is not handled and returns false.
        if (!TYPE_BREAKING_NEWS.equals(data.get(KEY_TYPE)) || data.get(KEY_NEWS_ID) == null) {
            return false;
        }
        // The badge id is the news id string's hashCode. Storing it replaces any earlier badge and
        // sets its expiry to now plus one day.
        new NewsPreferenceManager().setBreakingNewsAttentionMessage(data.get(KEY_NEWS_ID).hashCode(),
                System.currentTimeMillis() + BREAKING_NEWS_BADGE_LIFETIME);
        return true;
    }
}
