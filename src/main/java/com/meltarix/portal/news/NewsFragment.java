/*
 * Shows one news category in a WebView, with the category title above it. The category starts as
 * the provider's first category and is restored from saved state. The drawer can change it through
 * newsDrawerClickedForCategory. Each load builds the URL from the category tag and sends the
 * device info in the X-Device-Info header. The view references are released in onDestroyView, and
 * a category chosen while there is no view is shown at the next onCreateView.
 */
package com.meltarix.portal.news;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.meltarix.portal.MailApplication;
import com.meltarix.portal.helper.ConnectivityManagerWrapper;
import com.meltarix.portal.news.categories.NewsCategory;
import com.meltarix.portal.news.categories.NewsCategoryProvider;

import java.util.Collections;

import de.web.mobile.android.mail.R;

/**
 * The news tab: the news page of one category, loaded with the device info as a header.
 */
public class NewsFragment extends Fragment {

    public static final String TAG = NewsFragment.class.getCanonicalName();

    static final String DEVICE_INFO_HEADER = "X-Device-Info";

    private static final String STATE_CATEGORY = "NewsFragment.category";

    /**
     * Defaults to the first category's tag, "top", when there is no saved state.
     */
    private String category = NewsCategoryProvider.getNewsCategories().get(0).getTag();

    private TextView categoryTitleView;

    private WebView webView;

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Keeps the current category if the bundle has no value under this key.
            category = savedInstanceState.getString(STATE_CATEGORY, category);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        requireActivity().setTitle(R.string.news_navigation_drawer_title);
        categoryTitleView = view.findViewById(R.id.news_category_title);
        webView = view.findViewById(R.id.news_web_view);
        showCategory();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CATEGORY, category);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroys the WebView and clears both references. After that,
        // newsDrawerClickedForCategory only stores the category, and the next onCreateView shows
        // it.
        webView.destroy();
        webView = null;
        categoryTitleView = null;
    }

    /** Shows the news of the category the drawer's row was tagged with. */
    public void newsDrawerClickedForCategory(String category) {
        this.category = category;
        // Without a view, the category is only stored, and onCreateView loads it later.
        if (webView != null) {
            showCategory();
        }
    }

    private void showCategory() {
        for (NewsCategory newsCategory : NewsCategoryProvider.getNewsCategories()) {
            // Looks up the title by tag. If no category matches, the title view keeps its current
            // text.
            if (newsCategory.getTag().equals(category)) {
                categoryTitleView.setText(newsCategory.getTitle());
            }
        }
        DeviceInfoCreator deviceInfoCreator = new DeviceInfoCreator((MailApplication) requireActivity().getApplication(),
                new ConnectivityManagerWrapper(requireContext()));
        // The URL is news_base_url followed by the URI-encoded tag, so "top" is appended as "top".
        webView.loadUrl(getString(R.string.news_base_url) + Uri.encode(category),
                Collections.singletonMap(DEVICE_INFO_HEADER, deviceInfoCreator.getDeviceInfosForNewsTab()));
    }
}
