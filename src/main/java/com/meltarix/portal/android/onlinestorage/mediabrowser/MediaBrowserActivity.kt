/*
 * Shows one online-storage folder as a text list and routes taps: a folder opens another instance
 * of this activity, and a file opens the media detail for a result. The children are fetched once
 * in onCreate and kept in items, which both the click listener and onActivityResult work on. Each
 * change is redrawn by rebuilding the adapter from items.
 */
package com.meltarix.portal.android.onlinestorage.mediabrowser

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.MediaDetailActivity
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.ResourceRepository
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Lists the items of an online-storage folder (the root unless [EXTRA_FOLDER_ID] names one). A
 * folder opens in a new browser, a file in the media detail; what the detail changed is shown.
 */
class MediaBrowserActivity : AppCompatActivity() {

    /**
     * Read when the activity is constructed, so ComponentProvider must be set by then; reading an
     * unset lateinit throws UninitializedPropertyAccessException.
     */
    private val component = ComponentProvider.getApplicationComponent()
    private lateinit var folderId: String
    private lateinit var itemList: ListView
    private var items = mutableListOf<Resource>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_resource_list)
        folderId = intent.getStringExtra(EXTRA_FOLDER_ID) ?: ResourceRepository.ROOT_ID
        title = intent.getStringExtra(EXTRA_FOLDER_NAME) ?: getString(R.string.cloud_browser_title)
        itemList = findViewById(R.id.cloud_resource_list)
        // Positions match items because showItems builds the adapter from items; until the load
        // ends there is no adapter and so no tap.
        itemList.setOnItemClickListener { _, _, position, _ -> open(items[position]) }
        lifecycleScope.launch {
            try {
                // A mutable copy, so onActivityResult can replace or remove entries in place.
                items = component.resourceRepository().getChildren(folderId).toMutableList()
                showItems()
            } catch (e: CancellationException) {
                // Cancellation when the activity is destroyed is passed on rather than handled as
                // an error.
                throw e
            } catch (e: Exception) {
                component.exceptionHelper().handleException(this@MediaBrowserActivity, itemList, e, supportFragmentManager)
            }
        }
    }

    private fun open(resource: Resource) {
        if (resource.folder) {
            startActivity(
                Intent(this, MediaBrowserActivity::class.java)
                    .putExtra(EXTRA_FOLDER_ID, resource.resourceId)
                    .putExtra(EXTRA_FOLDER_NAME, resource.name)
            )
        } else {
            MediaDetailActivity.startActivityForResult(this, resource, REQUEST_MEDIA_DETAIL)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A back press or another request code leaves nothing to apply.
        if (requestCode != REQUEST_MEDIA_DETAIL || resultCode != RESULT_OK) {
            return
        }
        val changed = data?.getParcelableExtra<Resource>(MediaDetailActivity.EXTRA_RESULTING_RESOURCE) ?: return
        // Matched by id because the returned object is a new copy; -1 when the list does not hold
        // it, e.g. when the load has not finished.
        val index = items.indexOfFirst { it.resourceId == changed.resourceId }
        if (index < 0) {
            return
        }
        // A resource moved to another folder leaves this list.
        if (changed.parentResourceId == items[index].parentResourceId) {
            // With the same parent, e.g. after a rename or a description change, the new copy
            // takes the old position, so the order is kept.
            items[index] = changed
        } else {
            items.removeAt(index)
        }
        showItems()
    }

    private fun showItems() {
        // Folders get a trailing slash, e.g. a folder named Photos is listed as Photos/.
        itemList.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1,
            items.map { if (it.folder) "${it.name}/" else it.name }
        )
    }

    companion object {
        const val EXTRA_FOLDER_ID = "EXTRA_FOLDER_ID"
        const val EXTRA_FOLDER_NAME = "EXTRA_FOLDER_NAME"
        private const val REQUEST_MEDIA_DETAIL = 1
    }
}
