/*
 * Shows the details of one cloud storage resource: a large preview image, an editable description
 * and a column of aspect views for date, file info, device, folder, sharing and location. The
 * resource comes in through the fragment arguments, and once the view exists the fragment binds
 * its views, builds the aspect holders, fits the layout to window insets and then observes
 * MediaDetailViewModel before calling initialize. Taps in the aspects go to the view model, which
 * answers through LiveData events that open the rename dialog or the move screen, or report
 * errors. Move and share results come back through onActivityResult. A changed resource is handed
 * to the host activity as a RESULT_OK intent and is kept in the arguments and saved state so that
 * it survives recreation.
 */
package com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.meltarix.portal.android.lib.rest.HeaderProvider
import com.meltarix.portal.android.lib.util.SoftwareKeyboardManager
import com.meltarix.portal.android.onlinestorage.activity.TargetOperationActivity
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogFragment
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameError
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.aspect.DateAspectViewHolder
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.aspect.DeviceInfoAspectViewHolder
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.aspect.FileInfoAspectViewHolder
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.aspect.FolderAspectViewHolder
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.aspect.LocationAspectViewHolder
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.aspect.ShareInfoAspectViewHolder
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.glide.CachingGlideUrl
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResourceBasic
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ThumbnailUtils
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.toResource
import com.meltarix.portal.android.onlinestorage.shares.ShareExpirityDecider
import com.meltarix.portal.android.onlinestorage.shares.ShareLabelsProvider
import com.meltarix.portal.android.onlinestorage.shares.detail.ShareDetailActivity
import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection
import com.meltarix.portal.android.onlinestorage.utils.ExceptionHelper
import com.meltarix.portal.android.onlinestorage.utils.NetworkUtils
import com.meltarix.portal.android.onlinestorage.utils.ui.CloudSnackbar

import javax.inject.Inject

import timber.log.Timber

class MediaDetailFragment : Fragment() {

    /**
     * Starts as the argument resource and is replaced by every resourceLiveData emission, so it
     * always holds the latest version shown on screen.
     */
    private lateinit var resource: Resource
    private lateinit var ivPreview: ImageView
    private lateinit var resourceDescription: EditText
    private lateinit var ctrAspects: LinearLayout
    private lateinit var fragmentContainer: View
    private lateinit var btnHome: ImageView

    /**
     * Parent id of the most recent resulting resource, written only by setResultingResource.
     */
    private var parentResourceId: String? = null
    private lateinit var dateAspect: DateAspectViewHolder
    private lateinit var fileInfoAspect: FileInfoAspectViewHolder
    private lateinit var deviceAspect: DeviceInfoAspectViewHolder
    private lateinit var folderAspectViewHolder: FolderAspectViewHolder
    private lateinit var shareDetailAspect: ShareInfoAspectViewHolder
    private lateinit var locationAspect: LocationAspectViewHolder
    /**
     * Assigned in initViewModel at the end of onViewCreated; onActivityResult, onSaveInstanceState
     * and the aspect click listeners all read it, so they rely on the view having been created
     * first.
     */
    private lateinit var mediaDetailViewModel: MediaDetailViewModel

    @Inject
    internal lateinit var mediaDetailViewModelFactory: MediaDetailViewModelFactory

    @Inject
    internal lateinit var context: Context

    @Inject
    internal lateinit var networkUtils: NetworkUtils

    @Inject
    internal lateinit var cloudSnackbar: CloudSnackbar

    @Inject
    internal lateinit var tracker: Tracker

    @Inject
    internal lateinit var shareExpirityDecider: ShareExpirityDecider

    @Inject
    internal lateinit var shareLabelsProvider: ShareLabelsProvider

    @Inject
    internal lateinit var exceptionHelper: ExceptionHelper

    init {
        ComponentProvider.getApplicationComponent().inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The non-null assertion means the fragment must be created through newInstance; a missing
        // argument throws here.
        resource = requireArguments().getParcelable(RESOURCE_ARG)!!

        // Re-applies a resulting resource saved before recreation, so the new activity instance
        // again carries the RESULT_OK intent and the arguments hold it once more.
        if (savedInstanceState?.containsKey(ARGUMENT_RESULTING_RESOURCE) == true) {
            setResultingResource(savedInstanceState.getParcelable(ARGUMENT_RESULTING_RESOURCE)!!)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.cloud_media_detail_fragment, container, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This check is separate from the RESULT_OK check below, so the view model is told the
        // share screen closed even when the user cancelled there.
        if (requestCode == SHARE_SETTINGS_REQUEST_CODE) {
            mediaDetailViewModel.onShareSettingsCompleted()
        }
        if (Activity.RESULT_OK == resultCode) {
            if (TargetOperationActivity.REQUEST_CODE_MOVE == requestCode) {
                // A successful move must carry the target folder id; a RESULT_OK without this
                // extra makes the assertion below throw.
                val targetParentId = data!!.getStringExtra("EXTRA_MOVE_TARGET")
                mediaDetailViewModel.onMoveCompleted(targetParentId!!)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // setResultingResource stores the value in the arguments, so this copies it into the saved
        // state and also reposts it to resourceLiveData, which repopulates the view through the
        // observer.
        if (arguments?.containsKey(ARGUMENT_RESULTING_RESOURCE) == true) {
            val newResource = arguments?.getParcelable<Resource>(ARGUMENT_RESULTING_RESOURCE)
            outState.putParcelable(ARGUMENT_RESULTING_RESOURCE, newResource)
            mediaDetailViewModel.resourceLiveData.postValue(newResource)
        }
    }

    /**
     * Must run after bindView because every holder inflates into ctrAspects. The click lambdas
     * read mediaDetailViewModel only when tapped, which is after initViewModel has run.
     */
    private fun initViewHolders() {
        val inflater = layoutInflater
        dateAspect = DateAspectViewHolder(inflater, ctrAspects)
        fileInfoAspect = FileInfoAspectViewHolder(inflater, ctrAspects, View.OnClickListener {
            mediaDetailViewModel.openRenameDialog()
        })
        deviceAspect = DeviceInfoAspectViewHolder(inflater, ctrAspects)
        folderAspectViewHolder = FolderAspectViewHolder(inflater, ctrAspects, View.OnClickListener {
            mediaDetailViewModel.onMoveClicked()
        })
        shareDetailAspect = ShareInfoAspectViewHolder(inflater, ctrAspects, View.OnClickListener {
            launchShareSettingsScreen()
        }, shareExpirityDecider, shareLabelsProvider)
        locationAspect = LocationAspectViewHolder(inflater, ctrAspects)
    }

    private fun bindView(view: View) {
        ctrAspects = view.findViewById(R.id.ctrAspects)
        resourceDescription = view.findViewById(R.id.resource_description)
        ivPreview = view.findViewById(R.id.ivPreview)
        fragmentContainer = view.findViewById(R.id.root_of_imagedetail_fragment)
        btnHome = view.findViewById(R.id.btnHome)

        // The home button behaves exactly like system back on the hosting activity.
        btnHome.setOnClickListener {
            requireActivity().onBackPressed()
        }
    }

    // Extends the preview and the home button below the status bar
    private fun handleInsets() {
        ivPreview.setOnApplyWindowInsetsListener(object : View.OnApplyWindowInsetsListener {
            val originalImageHeight: Int
            val originalButtonTopMargin: Int

            // Captured once when the listener is created, before any insets are applied, so
            // repeated dispatches add the status bar to the original size instead of piling up;
            // with a height of 300 and an inset of 24 every dispatch gives 324, never 348.
            init {
                originalImageHeight = ivPreview.layoutParams.height
                originalButtonTopMargin = (btnHome.layoutParams as ViewGroup.MarginLayoutParams).topMargin
            }

            override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
                val statusBarHeight = insets.systemWindowInsetTop
                ivPreview.layoutParams.height = originalImageHeight + statusBarHeight
                val layoutParams = btnHome.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.setMargins(
                    layoutParams.leftMargin,
                    originalButtonTopMargin + statusBarHeight,
                    layoutParams.rightMargin,
                    layoutParams.bottomMargin
                )
                // Only the horizontal insets become padding; the top is left at zero because the
                // preview and button were already extended under the status bar above.
                fragmentContainer.setPadding(
                    insets.systemWindowInsetLeft,
                    0,
                    insets.systemWindowInsetRight,
                    0
                )
                // Consuming the insets stops child views from applying the same offsets a second
                // time.
                return insets.consumeSystemWindowInsets()
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindView(view)
        initViewHolders()
        handleInsets()

        resourceDescription.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                // intentionally ignored
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // intentionally ignored
            }

            override fun afterTextChanged(text: Editable?) {
                // Fires on every change, including the programmatic setText in
                // populateResourceData; a null Editable is sent as an empty string.
                mediaDetailViewModel.onEditedDescription(text?.toString() ?: "")
            }
        })

        // Comes last because the observers it registers write into the views and aspect holders
        // set up above.
        initViewModel()
    }

    private fun initViewModel() {
        // The view model is scoped to this fragment through the injected factory, so it outlives
        // view recreation while the observers are re-registered each time.
        mediaDetailViewModel =
            ViewModelProviders.of(this, mediaDetailViewModelFactory).get(MediaDetailViewModel::class.java)
        mediaDetailViewModel.apply {
            // Observing with viewLifecycleOwner removes these observers when the view is
            // destroyed, so a recreated view does not receive duplicate callbacks.
            locationDataLiveData.observe(viewLifecycleOwner, Observer { updateLocationView(it) })
            dateLiveData.observe(viewLifecycleOwner, Observer { dateAspect.update(it) })
            deviceDetailLiveData.observe(viewLifecycleOwner, Observer { updateDeviceInfo(it) })
            fileInfoLiveData.observe(viewLifecycleOwner, Observer { fileInfoAspect.update(it) })
            parentInfoLiveData.observe(viewLifecycleOwner, Observer { folderAspectViewHolder.update(it) })
            resourceLiveData.observe(viewLifecycleOwner, Observer { populateResourceData(it) })
            setResultingResourceLiveData.observe(viewLifecycleOwner, Observer { setResultingResource(it) })
            showMoveDialogLiveData.observe(viewLifecycleOwner, Observer { moveResource(it) })
            showRenameDialogLiveData.observe(viewLifecycleOwner, Observer {
                ResourceNameDialogFragment.newRenameInstance(context, it, "media_detail").show(childFragmentManager, "ResourceNameDialogFragment")
            })
            renameErrorLiveData.observe(viewLifecycleOwner, Observer { showRenameError(it) })
            error.observe(viewLifecycleOwner, Observer {
                exceptionHelper.handleException(activity!!, requireView(), it, childFragmentManager)
            })
            // Called after all observers are attached, so the first values the view model emits
            // reach the views.
            initialize(resource)
        }
    }

    private fun launchShareSettingsScreen() {
        // Without a network a snackbar is shown instead. The resource passed on is the current
        // LiveData value, which may be null before the first emission.
        if (networkUtils.hasActiveNetworkConnection()) {
            ShareDetailActivity.startShareDetailActivityForResult(
                this,
                mediaDetailViewModel.resourceLiveData.value,
                SHARE_SETTINGS_REQUEST_CODE
            )
        } else {
            cloudSnackbar.show(requireView(), R.string.cloud_no_internet_connection)
        }
    }

    /**
     * Opens the target picker with a one-item list, using the resource's current parent as the
     * starting folder.
     */
    private fun moveResource(resource: ResourceBasic) {
        TargetOperationActivity.startActivityForMove(
            this,
            ArrayList<Resource>().apply { add(resource.toResource()) },
            resource.parentResourceId
        )
    }

    private fun updateDeviceInfo(deviceInfo: DeviceInfo) {
        deviceAspect.update(deviceInfo)
    }

    override fun onResume() {
        super.onResume()
        tracker.callTracker(TrackerSection.PI_MEDIA_DETAIL)
    }

    /**
     * Each call replaces the previous result, so the host activity only receives the latest
     * resulting resource.
     */
    private fun setResultingResource(newResource: Resource) {
        requireActivity().setResult(Activity.RESULT_OK, Intent().apply {
            putExtra(ARGUMENT_RESULTING_RESOURCE, newResource)
        })
        requireArguments().putParcelable(ARGUMENT_RESULTING_RESOURCE, newResource)
        parentResourceId = newResource.parentResourceId
    }

    private fun populateResourceData(resource: Resource) {
        this.resource = resource
        resourceDescription.setText(resource.description)
        // Places the cursor at the end of the text; a null description puts it at position 0.
        resourceDescription.setSelection(resource.description?.length ?: 0)
        loadNetworkThumbnail(resource)
        shareDetailAspect.update(resource)
    }

    private fun loadNetworkThumbnail(resource: Resource) {
        // The same size is used to build the thumbnail URL and is passed to CachingGlideUrl.
        val imageSize = 1920

        // When no URL can be built, the model stays null and is handed to Glide as it is.
        val glideUrl = ThumbnailUtils.buildThumbnailUrl(resource, imageSize)?.let {
            CachingGlideUrl(
                HeaderProvider(requireContext()),
                it, imageSize
            )
        }

        // The full image skips the disk cache but may still come from the memory cache, while
        // SIZE_ORIGINAL and dontTransform load it at its source dimensions without cropping.
        val cacheStrategy = DiskCacheStrategy.NONE

        Glide.with(this)
            .load(glideUrl)
            .diskCacheStrategy(cacheStrategy)
            .skipMemoryCache(false)
            .override(SIZE_ORIGINAL)
            .dontTransform()
            .into(ivPreview)
    }

    private fun updateLocationView(locationData: LocationData) {
        locationAspect.update(locationData)
        val intent = getLocationIntent(locationData)
        val packageManager = context.packageManager
        // Asks the package manager whether any app can handle the geo intent; the location aspect
        // becomes clickable only if one exists, so a tap never starts an intent nothing can open.
        val activities = packageManager.queryIntentActivities(intent, 0)

        if (!activities.isEmpty()) {
            locationAspect.setOnClickListener(
                View.OnClickListener { startActivity(intent) },
                true
            )
        }
    }

    private fun getLocationIntent(locationData: LocationData): Intent {
        val uri = GeoIntentUriProvider.getGeoUri(locationData)
        return Intent(Intent.ACTION_VIEW, uri)
    }

    private fun showRenameError(resourceNameError: ResourceNameError?) {
        SoftwareKeyboardManager.hideSoftwareKeyboard(activity)
        // The parameter is nullable, so a null error or any value not listed only gets logged and
        // shows no snackbar, although the keyboard is still hidden.
        when (resourceNameError) {
            ResourceNameError.NAME_IS_EMPTY -> cloudSnackbar.show(
                requireView(),
                R.string.cloud_error_empty_name_not_allowed
            )
            ResourceNameError.NAME_NOT_VALID -> cloudSnackbar.show(requireView(), R.string.cloud_name_not_valid)
            ResourceNameError.NAME_TOO_LONG -> cloudSnackbar.show(requireView(), R.string.cloud_name_too_long)
            else -> Timber.e("Unknown error type: %s", resourceNameError)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(resource: Resource): Fragment {
            val bundle = Bundle().apply {
                putParcelable(RESOURCE_ARG, resource)
            }

            return MediaDetailFragment().apply {
                arguments = bundle
            }
        }

        const val TAG = "MediaDetailFragment"

        private const val RESOURCE_ARG = "resource"
        private const val ARGUMENT_RESULTING_RESOURCE = "resultingResource"
        /**
         * Lets onActivityResult tell the share settings result apart from the move request code.
         */
        private const val SHARE_SETTINGS_REQUEST_CODE = 963
    }
}
