/*
 * Registers an account for news push with a blocking OkHttp POST. The JSON body has the account
 * UUID and the subscription type name. It is sent to the base URL plus "subscriptions". The
 * account's id becomes the stored news push account only after a successful response.
 */
package com.meltarix.portal.news;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.news.preferences.NewsPreferenceManager;
import com.meltarix.portal.news.push.SubscriptionType;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import timber.log.Timber;

/**
 * Registers an account at the news push server. A registered account becomes the stored news push
 * account.
 */
public class NewsPushCommandWrapper {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final OkHttpClient okHttpClient;

    private final String newsPushBaseUrl;

    public NewsPushCommandWrapper(OkHttpClient okHttpClient, String newsPushBaseUrl) {
        this.okHttpClient = okHttpClient;
        this.newsPushBaseUrl = newsPushBaseUrl;
    }

    /**
     * Blocks on the network, so it must run off the main thread. Any failure throws
     * CommandException and leaves the stored news push account as it was.
     */
    public void registerForNewsPush(Account account, SubscriptionType subscriptionType) throws CommandException {
        final String body;
        try {
            // Builds a body such as {"accountUuid":"…","subscriptionType":"NEWS_BADGE"}.
            body = new JSONObject()
                    .put("accountUuid", account.getUuid())
                    .put("subscriptionType", subscriptionType.name())
                    .toString();
        } catch (JSONException e) {
            throw new CommandException("Cannot build the news push registration: " + e.getMessage());
        }
        Request request = new Request.Builder()
                .url(newsPushBaseUrl + "subscriptions")
                .post(RequestBody.create(body, JSON))
                .build();
        // Try-with-resources closes the response and its body.
        try (Response response = okHttpClient.newCall(request).execute()) {
            // Any non-2xx code fails. This CommandException is not an IOException, so the catch
            // below passes it through unchanged.
            if (!response.isSuccessful()) {
                throw new CommandException("News push registration failed with HTTP " + response.code());
            }
        } catch (IOException e) {
            throw new CommandException("News push registration failed: " + e.getMessage());
        }
        Timber.d("Registered %s for news push %s", account, subscriptionType);
        new NewsPreferenceManager().setNewsPushAccountId(account.getId());
    }
}
