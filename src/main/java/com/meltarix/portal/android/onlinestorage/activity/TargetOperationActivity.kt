package com.meltarix.portal.android.onlinestorage.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.FolderPath
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Lets the user pick the folder to move resources to, and moves them there. The result carries
 * the chosen folder's id in [EXTRA_MOVE_TARGET].
 */
class TargetOperationActivity : AppCompatActivity() {

    private val repository = ComponentProvider.getApplicationComponent().resourceRepository()
    private val exceptionHelper = ComponentProvider.getApplicationComponent().exceptionHelper()
    private lateinit var folderList: ListView
    private var targets: List<FolderPath> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_resource_list)
        setTitle(R.string.cloud_move_title)
        folderList = findViewById(R.id.cloud_resource_list)

        val resourceIds = intent.getParcelableArrayListExtra<Resource>(EXTRA_RESOURCES)!!.map { it.resourceId }
        val parentResourceId = intent.getStringExtra(EXTRA_PARENT_RESOURCE_ID)
        folderList.setOnItemClickListener { _, _, position, _ -> moveTo(resourceIds, targets[position]) }
        runRequest {
            // The folder the resources are in and the resources themselves are no targets.
            targets = repository.getFolders().filter { it.resourceId != parentResourceId && it.resourceId !in resourceIds }
            folderList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, targets.map { it.path })
        }
    }

    private fun moveTo(resourceIds: List<String>, target: FolderPath) {
        folderList.isEnabled = false
        runRequest {
            repository.move(resourceIds, target.resourceId)
            setResult(RESULT_OK, Intent().putExtra(EXTRA_MOVE_TARGET, target.resourceId))
            finish()
        }
    }

    private fun runRequest(request: suspend () -> Unit) {
        lifecycleScope.launch {
            try {
                request()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                folderList.isEnabled = true
                exceptionHelper.handleException(this@TargetOperationActivity, folderList, e, supportFragmentManager)
            }
        }
    }

    companion object {
        const val EXTRA_MOVE_TARGET = "EXTRA_MOVE_TARGET"
        const val REQUEST_CODE_MOVE = 104
        private const val EXTRA_RESOURCES = "EXTRA_RESOURCES"
        private const val EXTRA_PARENT_RESOURCE_ID = "EXTRA_PARENT_RESOURCE_ID"

        /** Opens the folder picker for [resources], which lie in [parentResourceId]. */
        @JvmStatic
        fun startActivityForMove(fragment: Fragment, resources: ArrayList<Resource>, parentResourceId: String?) {
            val intent = Intent(fragment.requireContext(), TargetOperationActivity::class.java)
                .putParcelableArrayListExtra(EXTRA_RESOURCES, resources)
                .putExtra(EXTRA_PARENT_RESOURCE_ID, parentResourceId)
            fragment.startActivityForResult(intent, REQUEST_CODE_MOVE)
        }
    }
}
