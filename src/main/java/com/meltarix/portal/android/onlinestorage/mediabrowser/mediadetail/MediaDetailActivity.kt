/*
 * Hosts the media detail fragment for a resource passed in the start intent; the browser starts it
 * through the companion helper and reads the result key.
 */
package com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

/**
 * Hosts [MediaDetailFragment] edge to edge. Its result is RESULT_OK with the changed resource in
 * [EXTRA_RESULTING_RESOURCE] once the resource was changed.
 */
class MediaDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the content draw behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // After a recreation the fragment manager restores the fragment itself; adding one again
        // would stack a second copy.
        if (savedInstanceState == null) {
            // Only the companion helper puts this extra, since its key is private; a start without
            // it fails here.
            val resource: Resource = intent.getParcelableExtra(EXTRA_RESOURCE)!!
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, MediaDetailFragment.newInstance(resource), MediaDetailFragment.TAG)
                .commit()
        }
    }

    companion object {
        const val EXTRA_RESULTING_RESOURCE = "resultingResource"
        private const val EXTRA_RESOURCE = "EXTRA_RESOURCE"

        @JvmStatic
        fun startActivityForResult(activity: Activity, resource: Resource, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, MediaDetailActivity::class.java).putExtra(EXTRA_RESOURCE, resource),
                requestCode
            )
        }
    }
}
