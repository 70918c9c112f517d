/*
 * Screen for a resource's link share: it loads the resource named in the intent, shows the status,
 * URL and a create or delete button for its first share, and reloads after every change. Every
 * repository call goes through runRequest on lifecycleScope, so it stops when the activity is
 * destroyed. A failed call enables the button again and reports the error in a snackbar. The
 * resource field is replaced by each freshly loaded copy, so the next toggle acts on the current
 * shares.
 */
package com.meltarix.portal.android.onlinestorage.shares.detail

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The share settings of a resource: shows its link share and creates or deletes it. A change sets
 * the result to RESULT_OK.
 */
class ShareDetailActivity : AppCompatActivity() {

    private val component = ComponentProvider.getApplicationComponent()
    private val repository = component.resourceRepository()
    private lateinit var resource: Resource
    private lateinit var status: TextView
    private lateinit var url: TextView
    private lateinit var toggle: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_share_detail_activity)
        // The `!!` relies on startShareDetailActivityForResult, which never starts this screen
        // without a resource.
        resource = intent.getParcelableExtra(EXTRA_RESOURCE)!!
        title = resource.name
        status = findViewById(R.id.share_status)
        url = findViewById(R.id.share_url)
        toggle = findViewById(R.id.share_toggle)
        toggle.setOnClickListener { toggleLinkShare() }
        // The intent's copy supplies only the id and the title; the status shown comes from a
        // fresh fetch.
        runRequest { show(repository.getResource(resource.resourceId)) }
    }

    private fun toggleLinkShare() {
        // Only the first share counts, taken from the resource as it was last shown.
        val share = resource.shares.firstOrNull()
        // Disabled so that a second tap cannot start a second request; show or the error path in
        // runRequest enables it again.
        toggle.isEnabled = false
        runRequest {
            if (share == null) {
                repository.createShare(resource.resourceId)
            } else {
                repository.deleteShare(resource.resourceId, share.shareId)
            }
            // The result is set before the reload, so the caller learns of the change even if the
            // reload fails.
            setResult(RESULT_OK)
            show(repository.getResource(resource.resourceId))
        }
    }

    private fun show(resource: Resource) {
        this.resource = resource
        val share = resource.shares.firstOrNull()
        // The expiry check runs only for an existing share; with no share, expired is false and
        // the label says "not shared".
        val expired = share != null && component.shareExpirityDecider().isExpired(share)
        status.text = component.shareLabelsProvider().getShareStatusLabel(share, expired)
        url.text = share?.url.orEmpty()
        toggle.setText(if (share == null) R.string.cloud_share_create_link else R.string.cloud_share_delete_link)
        toggle.isEnabled = true
    }

    private fun runRequest(request: suspend () -> Unit) {
        lifecycleScope.launch {
            try {
                request()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Lets the user retry after a failure.
                toggle.isEnabled = true
                component.exceptionHelper().handleException(this@ShareDetailActivity, status, e, supportFragmentManager)
            }
        }
    }

    companion object {
        private const val EXTRA_RESOURCE = "EXTRA_RESOURCE"

        /** Opens the share settings of [resource]; without a resource there is nothing to open. */
        @JvmStatic
        fun startShareDetailActivityForResult(fragment: Fragment, resource: Resource?, requestCode: Int) {
            // A null resource is only logged, and no screen opens.
            if (resource == null) {
                Timber.w("No resource to show the share settings of")
                return
            }
            val intent = Intent(fragment.requireContext(), ShareDetailActivity::class.java).putExtra(EXTRA_RESOURCE, resource)
            fragment.startActivityForResult(intent, requestCode)
        }
    }
}
