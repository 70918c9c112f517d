/*
 * Shows the mail folders of the account chosen in the hosting activity and passes the folder the
 * user taps back to that activity. onAttach runs before onCreate, so both host interfaces are set
 * before onCreate builds the adapter and starts the loader. onCreateLoader reads the selected
 * account id from the host and queries the Room mail provider's folder URI. Loaded cursors are
 * swapped into the adapter, and the adapter's button callback is forwarded to the host's
 * OnFolderSelectedListener.
 */
package com.meltarix.portal.ui.appwidget.config;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.meltarix.portal.android.database.room.RoomMailProvider;
import com.meltarix.portal.android.lib.string.StringUtils;
import com.meltarix.portal.android.mail.types.FolderTypes;
import com.meltarix.portal.ui.appwidget.config.adapter.AppWidgetFolderListAdapter;

import de.web.mobile.android.mail.R;

import java.util.Arrays;

/**
 * This {@link Fragment} is part of the widget configuration. Here the user selects the folder for the corresponding widget.
 */
public class AppWidgetFolderConfigFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AppWidgetFolderListAdapter.OnFolderButtonClickListener {

    public static final String TAG = AppWidgetFolderConfigFragment.class.getName();
    /**
     * Fixed for the life of the class, so initLoader in onCreate and destroyLoader in onDestroy
     * address the same loader.
     */
    private static final int LOADER_ID = RoomMailProvider.getUniqueLoaderId();

    private AppWidgetFolderListAdapter adapter;
    private OnFolderSelectedListener onFolderSelectedListener;
    private AppConfigActivityInterface appConfigActivityInterface;

    /**
     * Get a new {@link AppWidgetFolderConfigFragment} instance.
     *
     * @return {@link AppWidgetFolderConfigFragment} instance, never returns null.
     */
    public static AppWidgetFolderConfigFragment newInstance() {
        return new AppWidgetFolderConfigFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView so the adapter exists before the view binds to
        // it and survives view recreation; requireActivity throws if the fragment is not attached.
        this.adapter = new AppWidgetFolderListAdapter(requireActivity(), this);
        // If a loader with this id already exists, initLoader reuses it and its data instead of
        // calling onCreateLoader again.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoaderManager.getInstance(this).destroyLoader(LOADER_ID);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_widget_config_folder_fragment, container, false);
        initFolderListView(view.findViewById(R.id.folder_list));
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must implement both interfaces; otherwise these casts throw
        // ClassCastException during attach.
        this.onFolderSelectedListener = (OnFolderSelectedListener) context;
        this.appConfigActivityInterface = (AppConfigActivityInterface) context;
    }

    private void initFolderListView(ListView listView) {
        listView.setAdapter(adapter);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        Uri folderUri = RoomMailProvider.getFolderUri(RoomMailProvider.getAuthority(requireContext()));
        // Only the account id is a bound argument; the excluded folder types are written into the
        // SQL joined with commas, so two entries a and b give "type NOT IN (a,b)".
        String selection = "account_id=? AND " +
                "type NOT IN (" + StringUtils.join(",", Arrays.asList(FolderTypes.SMART_INBOX_FOLDERS)) + ")";
        // Selection arguments must be strings, so the long account id is converted here.
        String[] selectionArgs = new String[]{Long.toString(appConfigActivityInterface.getSelectedAccountId())};
        // A null projection returns all columns, and rows are ordered by the sorting_path column.
        return new CursorLoader(requireContext(), folderUri, null, selection, selectionArgs, "sorting_path");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, @Nullable Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Drops the adapter's reference so the list stops reading a cursor the loader is
        // releasing.
        adapter.swapCursor(null);
    }

    @Override
    public void onFolderButtonClicked(String remoteFolderUid, int folderType) {
        onFolderSelectedListener.onFolderSelected(remoteFolderUid, folderType);
    }

    /**
     * Implemented by the host activity, which receives the remote folder uid and type of the
     * tapped folder.
     */
    public interface OnFolderSelectedListener {
        void onFolderSelected(String remoteFolderUid, int folderType);
    }

    /**
     * Supplies the account whose folders are listed; read once each time a new loader is created.
     */
    public interface AppConfigActivityInterface {
        long getSelectedAccountId();
    }
}
