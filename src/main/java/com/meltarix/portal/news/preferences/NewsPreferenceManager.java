package com.meltarix.portal.news.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.meltarix.portal.android.lib.moduleintegrator.module.model.AttentionMessage;
import com.meltarix.portal.injection.ComponentProvider;

/**
 * The news module's stored state, in the "news" prefs: the news push account and the breaking news
 * badge.
 */
public class NewsPreferenceManager {

    public static final long NO_ACCOUNT = -1L;

    private static final String KEY_NEWS_PUSH_ACCOUNT_ID = "newsPushAccountId";

    private static final String KEY_BREAKING_NEWS_ID = "breakingNewsId";

    private static final String KEY_BREAKING_NEWS_EXPIRATION = "breakingNewsExpiration";

    private final SharedPreferences prefs;

    public NewsPreferenceManager() {
        prefs = ComponentProvider.getApplicationComponent().getApplication().getSharedPreferences("news", Context.MODE_PRIVATE);
    }

    /** The account stored for news push, or {@link #NO_ACCOUNT}. */
    public long getNewsPushAccountId() {
        return prefs.getLong(KEY_NEWS_PUSH_ACCOUNT_ID, NO_ACCOUNT);
    }

    public void setNewsPushAccountId(long accountId) {
        prefs.edit().putLong(KEY_NEWS_PUSH_ACCOUNT_ID, accountId).apply();
    }

    /** The badge of the last breaking news until it is displayed; null without one. */
    @Nullable
    public AttentionMessage getBreakingNewsAttentionMessage() {
        if (!prefs.contains(KEY_BREAKING_NEWS_ID)) {
            return null;
        }
        return new AttentionMessage(AttentionMessage.Priority.HIGH, AttentionMessage.Type.NEWS_TAB,
                prefs.getInt(KEY_BREAKING_NEWS_ID, 0), prefs.getLong(KEY_BREAKING_NEWS_EXPIRATION, 0L));
    }

    public void setBreakingNewsAttentionMessage(int id, long expirationTime) {
        prefs.edit().putInt(KEY_BREAKING_NEWS_ID, id).putLong(KEY_BREAKING_NEWS_EXPIRATION, expirationTime).apply();
    }

    public void clearBreakingNewsAttentionMessage() {
        prefs.edit().remove(KEY_BREAKING_NEWS_ID).remove(KEY_BREAKING_NEWS_EXPIRATION).apply();
    }
}
