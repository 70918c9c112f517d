/*
 * Feeds a list of folder buttons from a cursor. swapCursor installs the rows and asks the list to
 * redraw, and getCount sizes the list from the cursor, giving zero while none is set. getView
 * moves the shared cursor to each row before it reads that row's uid, type and name. Each button's
 * click hands its row's uid and type to the listener given at construction, so the caller learns
 * which folder was picked without touching the cursor.
 */
package com.meltarix.portal.ui.appwidget.config.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import de.web.mobile.android.mail.R;

/**
 * One button per row of a folder cursor (the folder table's columns); a click reports the folder's
 * remote uid and type.
 */
public class AppWidgetFolderListAdapter extends BaseAdapter {

    private final Context context;
    private final OnFolderButtonClickListener listener;
    /**
     * Null until swapCursor is first called, which getCount reports as an empty list. The read
     * methods share this cursor, and each of them moves it to its row first, so its position only
     * means something right after that move.
     */
    private Cursor cursor;

    public AppWidgetFolderListAdapter(Context context, OnFolderButtonClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Shows the rows of {@code newCursor} and returns the cursor shown before; the caller owns both. */
    public Cursor swapCursor(Cursor newCursor) {
        Cursor oldCursor = cursor;
        cursor = newCursor;
        // Without this the list keeps the row count and views of the old cursor.
        notifyDataSetChanged();
        return oldCursor;
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    /** The folder's name. */
    @Override
    public Object getItem(int position) {
        cursor.moveToPosition(position);
        return cursor.getString(cursor.getColumnIndexOrThrow("name"));
    }

    @Override
    public long getItemId(int position) {
        cursor.moveToPosition(position);
        return cursor.getLong(cursor.getColumnIndexOrThrow("id"));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, because its text and click listener are overwritten
        // below and nothing from the earlier row survives.
        Button button = (Button) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.app_widget_config_folder_item, parent, false));
        cursor.moveToPosition(position);
        // Read into locals before the lambda is made, because the click runs later, when the
        // shared cursor may sit on another row.
        String remoteFolderUid = cursor.getString(cursor.getColumnIndexOrThrow("remote_folder_uid"));
        int folderType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        button.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        button.setOnClickListener(v -> listener.onFolderButtonClicked(remoteFolderUid, folderType));
        return button;
    }

    public interface OnFolderButtonClickListener {
        void onFolderButtonClicked(String remoteFolderUid, int folderType);
    }
}
