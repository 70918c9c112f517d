package com.meltarix.portal.ui

import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.BuildConfig
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutDialogFragment
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutHelper
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutLogicViewModel
import com.meltarix.portal.ui.permissionPlayOut.Usecase
import de.web.mobile.android.mail.R

/**
 * The launcher activity. Its action bar shows the app name; the container below it holds the
 * main screen. At app start it checks the consent layer (PPP) and shows it when due.
 */
class HostActivity : AppCompatActivity() {

    private val component = ComponentProvider.getApplicationComponent()

    private val permissionPlayOutViewModel: PermissionPlayOutLogicViewModel by viewModels {
        viewModelFactory { initializer { component.permissionPlayOutLogicViewModel() } }
    }

    private var permissionPlayOutChecked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        component.timeTracker().trackStart(PermissionPlayOutHelper.TIME_TRACKING_SINCE_ON_CREATE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_host)
        permissionPlayOutChecked = savedInstanceState?.getBoolean(KEY_PPP_CHECKED) ?: false
        observePermissionPlayOut()
    }

    override fun onResume() {
        component.timeTracker().trackStart(PermissionPlayOutHelper.TIME_TRACKING_SINCE_ON_RESUME)
        super.onResume()
        if (!permissionPlayOutChecked) {
            permissionPlayOutChecked = true
            permissionPlayOutViewModel.checkPermissionPlayOut(Usecase.Appstart, WebSettings.getDefaultUserAgent(this))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_PPP_CHECKED, permissionPlayOutChecked)
    }

    private fun observePermissionPlayOut() {
        val progress = ActivityCompat.requireViewById<View>(this, R.id.ppp_progress)
        permissionPlayOutViewModel.showProgressEvent.observe(this) { event ->
            event.getContentIfNotHandled()?.let { progress.visibility = View.VISIBLE }
        }
        permissionPlayOutViewModel.hideProgressEvent.observe(this) { event ->
            event.getContentIfNotHandled()?.let { progress.visibility = View.GONE }
        }
        permissionPlayOutViewModel.showPPPDialogEvent.observe(this) { event ->
            event.getContentIfNotHandled()?.let { info ->
                progress.visibility = View.GONE
                PermissionPlayOutDialogFragment.newInstance(info).show(supportFragmentManager, PPP_DIALOG_TAG)
            }
        }
        permissionPlayOutViewModel.debugToastEvent.observe(this) { event ->
            event.getContentIfNotHandled()?.takeIf { BuildConfig.DEBUG }?.let {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        }
        supportFragmentManager.setFragmentResultListener(PermissionPlayOutDialogFragment.RESULT_CLOSED, this) { _, _ ->
            permissionPlayOutViewModel.displayPppRequestHandled()
        }
    }

    companion object {
        const val PPP_DIALOG_TAG = "permission_play_out_dialog"
        private const val KEY_PPP_CHECKED = "ppp_checked"
    }
}
