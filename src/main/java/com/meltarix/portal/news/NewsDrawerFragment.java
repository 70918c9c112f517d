/*
 * Navigation drawer for the news section. It shows a settings button, a list of news categories
 * and an "about" footer row. onCreateView inflates the layout, keeps the view references and wires
 * the toolbar and footer. onActivityCreated then attaches the category adapter and its click
 * handler, so the list is only usable after both have run. A category click is forwarded to the
 * host's current main fragment when that fragment is a NewsFragment, and the drawer then closes.
 * onDestroyView clears the view references so they do not outlive the view.
 */
package com.meltarix.portal.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi;
import com.meltarix.portal.android.lib.moduleintegrator.module.NavigationDrawerFragmentApi;
import com.meltarix.portal.news.categories.NewsCategoriesListAdapter;
import com.meltarix.portal.news.categories.NewsCategoryProvider;
import com.meltarix.portal.news.preferences.NewsPreferenceActivity;
import com.meltarix.portal.ui.preferences.AboutActivity;

import de.web.mobile.android.mail.R;

public class NewsDrawerFragment extends Fragment implements NavigationDrawerFragmentApi {

    public static final String TAG = NewsDrawerFragment.class.getCanonicalName();

    private ImageButton settingsButton;

    private ListView listView;

    private TextView toolbarLogoTextView;

    private ViewGroup aboutFooterView;

    /**
     * @return a new instance of the navigation drawer fragment
     */
    public static NewsDrawerFragment newInstance() {
        NewsDrawerFragment newsDrawerFragment = new NewsDrawerFragment();
        Bundle args = new Bundle();
        newsDrawerFragment.setArguments(args);
        return newsDrawerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_drawer, container, false);

        settingsButton = view.findViewById(R.id.toolbarSettingsImageButton);
        listView = view.findViewById(R.id.news_drawer_list);
        toolbarLogoTextView = view.findViewById(R.id.toolbarLogoTextView);
        aboutFooterView = view.findViewById(R.id.aboutFooterLayout);

        // Both helpers dereference the fields found just above, so they must run after the
        // findViewById calls.
        initNavigationDrawerToolbar();
        setupAboutView();

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling these fields lets the old view hierarchy be collected while the fragment
        // instance stays alive.
        settingsButton = null;
        listView = null;
        toolbarLogoTextView = null;
        aboutFooterView = null;
    }

    private void initNavigationDrawerToolbar() {
        settingsButton.setOnClickListener(this::onSettingIconClicked);
        toolbarLogoTextView.setText(R.string.news_navigation_drawer_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This depends on listView set in onCreateView, which the fragment lifecycle runs before
        // this callback.
        NewsCategoriesListAdapter adapter = new NewsCategoriesListAdapter(requireActivity(), NewsCategoryProvider.getNewsCategories());
        listView.setAdapter(adapter);

        // A divider height of 0 removes the gaps between category rows.
        listView.setDividerHeight(0);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The cast needs the hosting activity to implement HostActivityApi, or a click throws
            // ClassCastException.
            HostActivityApi hostActivity = (HostActivityApi)requireActivity();
            Fragment currentMainFragment = hostActivity.getCurrentMainFragment();
            // If the main fragment is not a NewsFragment, the category is ignored, but the drawer
            // still closes.
            if (currentMainFragment instanceof NewsFragment){
                ((NewsFragment)currentMainFragment).newsDrawerClickedForCategory((String) view.getTag(R.id.category_tag));
            }
            hostActivity.closeDrawer();
        });
    }

    private void setupAboutView() {
        // The footer is forced visible, and the count badge is hidden below because the about row
        // has no number to show.
        aboutFooterView.setVisibility(View.VISIBLE);
        aboutFooterView.setOnClickListener(view -> startActivity(AboutActivity.getIntent(requireContext(), true)));

        ((ImageView) aboutFooterView.findViewById(R.id.navigationDrawerFolderImageView)).setImageResource(R.drawable.settings_ic_about_the_app);
        ((TextView) aboutFooterView.findViewById(R.id.navigationDrawerFolderNameTextView)).setText(R.string.about);

        final TextView countTextView = aboutFooterView.findViewById(R.id.navigationDrawerCountTextView);
        countTextView.setVisibility(View.GONE);
    }


    /**
     * Public and taking a View so it matches the click listener signature used as a method
     * reference in initNavigationDrawerToolbar.
     */
    public void onSettingIconClicked(final View view){
        startActivity(new Intent(getContext(), NewsPreferenceActivity.class));
    }
}
