/*
 * An ArrayAdapter that shows each NewsCategory's title string and tags the row with its category
 * tag.
 */
package com.meltarix.portal.news.categories;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import de.web.mobile.android.mail.R;

/**
 * Rows of the news drawer, one per category. Each row carries its category's tag under
 * {@code R.id.category_tag}.
 */
public class NewsCategoriesListAdapter extends ArrayAdapter<NewsCategory> {

    /**
     * The row layout must be a TextView as a whole, because ArrayAdapter is given no text view id.
     */
    public NewsCategoriesListAdapter(Activity activity, List<NewsCategory> categories) {
        super(activity, R.layout.news_category_item, categories);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The super call reuses convertView and fills in the item's toString(). The next lines
        // replace that text with the title resource.
        TextView rowView = (TextView) super.getView(position, convertView, parent);
        NewsCategory category = getItem(position);
        rowView.setText(category.getTitle());
        // Stored under a resource id key, so a click handler can read the category tag from the
        // view alone.
        rowView.setTag(R.id.category_tag, category.getTag());
        return rowView;
    }
}
