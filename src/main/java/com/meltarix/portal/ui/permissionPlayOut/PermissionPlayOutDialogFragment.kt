/*
 * Runs the consent layer's lifecycle. newInstance stores the info in the arguments, onAttach
 * injects the helpers, and onCreate starts the init timer. onViewCreated then starts the ready
 * timer, loads the layer page unless the fake playout takes over the WebView, and launches two
 * timers bound to the view's lifecycle. The first finished page marks the layer shown, which
 * disarms the show timeout and starts the validity timer. Every close ends in onDismiss, which
 * reports RESULT_CLOSED to the parent fragment manager except during a configuration change.
 */
package com.meltarix.portal.ui.permissionPlayOut

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentDialog
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.meltarix.portal.account.AccountCapabilities
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.manager.PermissionPlayOutConfigBlock
import com.meltarix.portal.tracking.MailTrackerSections
import com.meltarix.portal.util.TimeTracker
import de.web.mobile.android.mail.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Shows the consent layer (PPP) of a [PPPDialogInfoWrapper] in a WebView, full screen. The close
 * button appears after the use case's close timer; Back closes the layer only where the
 * configuration allows it. A layer that does not show within its time is closed and tracked, and
 * a shown layer closes when its access token runs out, or when it navigates to [CLOSE_URL].
 * Its six fields are filled from the application component through
 * [PermissionPlayOutDialogFragment_MembersInjector].
 */
class PermissionPlayOutDialogFragment : DialogFragment() {

    /**
     * Set by injection in onAttach; reading any of these before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tracker: Tracker
    lateinit var permissionPlayOutHelper: PermissionPlayOutHelper
    lateinit var timeTracker: TimeTracker
    lateinit var permissionPlayOutConfigBlock: PermissionPlayOutConfigBlock
    lateinit var accountCapabilities: AccountCapabilities
    lateinit var fakePermissionPlayout: FakePermissionPlayout

    /**
     * Read lazily from the arguments that newInstance sets; a fragment created without them fails
     * in requireArguments.
     */
    private val info: PPPDialogInfoWrapper by lazy {
        @Suppress("DEPRECATION")
        requireArguments().getSerializable(ARG_INFO) as PPPDialogInfoWrapper
    }

    /**
     * Set by the first finished page and never reset, so onLayerShown runs at most once per
     * fragment instance.
     */
    private var layerShown = false

    override fun onAttach(context: Context) {
        // Injection precedes super.onAttach, so the fields are ready before any later callback
        // reads them.
        ComponentProvider.getApplicationComponent().inject(this)
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Measured from creation, while the ready timer in onViewCreated starts once the view
        // exists, so the two timings cover different spans.
        timeTracker.trackStart(PermissionPlayOutHelper.TIME_TRACKING_SINCE_INIT)
        // No title and a device-default light theme without action bar let the dialog fill the
        // screen.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_NoActionBar)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as ComponentDialog
        // The callback is always enabled and so always consumes Back; where the configuration
        // disallows Back, the press does nothing.
        dialog.onBackPressedDispatcher.addCallback(this) {
            if (permissionPlayOutHelper.isBackButtonAllowed()) {
                dismiss()
            }
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_permission_play_out, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        timeTracker.trackStart(PermissionPlayOutHelper.TIME_TRACKING_SINCE_READY)
        val closeButton = ViewCompat.requireViewById<View>(view, R.id.ppp_close)
        closeButton.setOnClickListener { dismiss() }
        val webView = ViewCompat.requireViewById<WebView>(view, R.id.ppp_webview)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = LayerClient(ViewCompat.requireViewById(view, R.id.ppp_loading))
        // When the fake playout takes the WebView (returns true), the real page is never
        // requested.
        if (!fakePermissionPlayout.initWebView(webView)) {
            val settings = info.pppSettings
            // The token goes as a bearer Authorization header on this load only; layerUrl puts the
            // other settings in the query.
            webView.loadUrl(layerUrl(settings), mapOf("Authorization" to "Bearer " + settings.accessToken))
        }
        // Both timers run in the view's lifecycle scope, so they are cancelled when the view is
        // destroyed and never touch a dead view.
        viewLifecycleOwner.lifecycleScope.launch {
            delay(permissionPlayOutHelper.getCloseActionTimer(info.usecase))
            closeButton.visibility = View.VISIBLE
        }
        viewLifecycleOwner.lifecycleScope.launch {
            delay(permissionPlayOutHelper.getMaxTimeForPPPShowCallback())
            // Tracks the timeout with the forced layer and mode, e.g.
            // "permtype=&permmode=campaign" when none is forced, then closes.
            if (!layerShown) {
                Timber.w("PPP layer not shown in time")
                tracker.callTracker(
                    info.accountId, MailTrackerSections.PPP_LAYER_TIME_OUT_REACHED,
                    "pppstep=show&permtype=${info.pppSettings.forcePermissionLayer}&permmode=${info.pppSettings.pppMode}"
                )
                // Allows state loss because the timer can fire after the host's state was saved.
                dismissAllowingStateLoss()
            }
        }
    }

    private fun onLayerShown(layerName: String?) {
        layerShown = true
        permissionPlayOutHelper.trackTimings(MailTrackerSections.PPP_LAYER_SHOWN, info.pppSettings, info.accountId, layerName)
        // Only the app-start use case records the layer as shown for the account's uuid.
        if (info.usecase is Usecase.Appstart) {
            permissionPlayOutHelper.setShown(info.accountUuid)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // The layer can no longer save its answer once its access token has run out.
            delay(permissionPlayOutHelper.getMaxPPPValidityTime())
            dismissAllowingStateLoss()
        }
    }

    override fun onDismiss(dialog: android.content.DialogInterface) {
        super.onDismiss(dialog)
        // Skips the result while the activity is recreated for a configuration change, so only a
        // real close reaches the parent.
        if (activity?.isChangingConfigurations != true) {
            parentFragmentManager.setFragmentResult(RESULT_CLOSED, Bundle.EMPTY)
        }
    }

    private inner class LayerClient(private val loading: View) : WebViewClient() {

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            loading.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView, url: String?) {
            loading.visibility = View.GONE
            // isAdded ignores a page finishing after the fragment was removed, and layerShown
            // ignores every page after the first.
            if (!layerShown && isAdded) {
                // The page title serves as the layer name passed to trackTimings.
                onLayerShown(view.title)
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            if (request.url.toString().startsWith(CLOSE_URL)) {
                dismissAllowingStateLoss()
                return true
            }
            return false
        }
    }

    companion object {
        /** Fragment result the dialog sets on its host's fragment manager when it is closed. */
        const val RESULT_CLOSED = "ppp_dialog_closed"

        /** The URL the layer navigates to when the user has answered it. */
        const val CLOSE_URL = "ppp://close"

        private const val ARG_INFO = "ppp_dialog_info"

        /**
         * One Jackson mapper shared by all instances, used to write the consent parameters as
         * JSON.
         */
        private val objectMapper = jacksonObjectMapper()

        /**
         * The info travels as a Serializable argument, so it is still there when the fragment is
         * recreated.
         */
        fun newInstance(info: PPPDialogInfoWrapper) =
            PermissionPlayOutDialogFragment().apply { arguments = bundleOf(ARG_INFO to info) }

        /** The layer's page with the settings and the consent parameters (as JSON) in its query. */
        fun layerUrl(settings: PPPSettings): String =
            Uri.parse(settings.url).buildUpon()
                .appendQueryParameter("portal", settings.portal)
                .appendQueryParameter("touchpoint", settings.touchpoint)
                .appendQueryParameter("section", settings.section)
                .appendQueryParameter("xuiapp", settings.xuiApp)
                .appendQueryParameter("provider", settings.provider)
                .appendQueryParameter("touchpointname", settings.touchPointName)
                .appendQueryParameter("permissionlayer", settings.forcePermissionLayer)
                .appendQueryParameter("consentparameters", objectMapper.writeValueAsString(settings.consentParameters))
                .build()
                .toString()
    }
}
