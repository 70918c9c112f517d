/*
 * Holds the media detail state in LiveData fields that the fragment observes, and sends each edit
 * through the repository. show spreads one resource over the aspect streams and makes it current;
 * publishResult makes a saved state current and posts it as the result. initialize must come
 * first, since most calls read current. Requests run in viewModelScope, and their failures end in
 * error.
 */
package com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameError
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.ResourceRepository
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResourceBasic
import com.meltarix.portal.android.onlinestorage.utils.SingleLiveEvent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.Date

/**
 * State of the media detail screen: the resource with the aspects shown of it, and the changes
 * the user makes to it (description, name, folder, shares). Every change that reaches the service
 * is published on [setResultingResourceLiveData].
 */
class MediaDetailViewModel(private val repository: ResourceRepository) : ViewModel() {

    val resourceLiveData = MutableLiveData<Resource>()
    val locationDataLiveData = MutableLiveData<LocationData>()
    val dateLiveData = MutableLiveData<Date>()
    val deviceDetailLiveData = MutableLiveData<DeviceInfo>()
    val fileInfoLiveData = MutableLiveData<FileInfo>()
    val parentInfoLiveData = MutableLiveData<ParentInfo>()
    /**
     * Only publishResult sets it, after the service answered a change or a reread.
     */
    val setResultingResourceLiveData = MutableLiveData<Resource>()
    val showMoveDialogLiveData = SingleLiveEvent<ResourceBasic>()
    val showRenameDialogLiveData = SingleLiveEvent<Resource>()
    val renameErrorLiveData = SingleLiveEvent<ResourceNameError?>()
    val error = SingleLiveEvent<Throwable>()

    /** The resource as the service last described it. */
    private lateinit var current: Resource

    // Edits wait here while a save runs; only the latest one is kept.
    private val descriptionEdits =
        MutableSharedFlow<String>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /** Shows [resource]; a view model that already shows one (the view was recreated) keeps it. */
    fun initialize(resource: Resource) {
        // A second call, e.g. from a recreated fragment, would otherwise overwrite newer state
        // with the intent's original resource and start a second collector.
        if (::current.isInitialized) {
            return
        }
        show(resource)
        loadParentInfo()
        viewModelScope.launch {
            // collect suspends during each save, so edits arriving meanwhile wait in the single
            // buffer slot; with edits A, B and C during one save, only C is saved next.
            descriptionEdits.collect { saveDescription(it) }
        }
    }

    fun onEditedDescription(text: String) {
        // With DROP_OLDEST tryEmit always succeeds; before initialize there is no collector, and a
        // shared flow without replay drops the edit.
        descriptionEdits.tryEmit(text)
    }

    fun openRenameDialog() {
        showRenameDialogLiveData.value = current
    }

    /** The name entered in the rename dialog: checked, then given to the service. */
    fun onRenameConfirmed(newName: String) {
        // The checks run in order on the trimmed name: "  " is empty, 256 characters is too long,
        // and "a:b" or ".." is not valid.
        val name = newName.trim()
        val nameError = when {
            name.isEmpty() -> ResourceNameError.NAME_IS_EMPTY
            name.length > MAX_NAME_LENGTH -> ResourceNameError.NAME_TOO_LONG
            name == "." || name == ".." || name.any { it in INVALID_NAME_CHARACTERS } -> ResourceNameError.NAME_NOT_VALID
            else -> null
        }
        if (nameError != null) {
            renameErrorLiveData.value = nameError
            return
        }
        // An unchanged name sends no request and shows no error.
        if (name == current.name) {
            return
        }
        launchRequest {
            val renamed = repository.rename(current.resourceId, name)
            // show refreshes every aspect; publishResult then posts the same copy as the result.
            show(renamed)
            publishResult(renamed)
        }
    }

    fun onMoveClicked() {
        showMoveDialogLiveData.value = current.run {
            ResourceBasic(resourceId, name, parentResourceId, folder, mimeType, size, lastModified)
        }
    }

    /** The move screen moved the resource into [targetParentId]; shows it where it is now. */
    fun onMoveCompleted(targetParentId: String) {
        Timber.d("Moved %s to %s", current.resourceId, targetParentId)
        launchRequest {
            // The move itself happened on the move screen; this rereads the resource to learn its
            // new parent, then loads that parent's name.
            val moved = repository.getResource(current.resourceId)
            show(moved)
            publishResult(moved)
            loadParentInfo()
        }
    }

    /** The share screen was left; its changes are read back from the service. */
    fun onShareSettingsCompleted() {
        launchRequest {
            val fresh = repository.getResource(current.resourceId)
            // Republishes only when the reread is not equal to current, so leaving the share
            // screen without changes posts no result.
            if (fresh != current) {
                show(fresh)
                publishResult(fresh)
            }
        }
    }

    private suspend fun saveDescription(description: String) {
        // A null description counts as empty, so saving an empty text over it sends nothing.
        if (description == current.description.orEmpty()) {
            return
        }
        try {
            // Only the result is posted; the aspect streams are not redrawn for a description
            // change.
            publishResult(repository.updateDescription(current.resourceId, description))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            error.value = e
        }
    }

    private fun show(resource: Resource) {
        current = resource
        val media = resource.media
        resourceLiveData.value = resource
        fileInfoLiveData.value =
            FileInfo(resource.name, resource.size, resource.mimeType, media?.width ?: 0, media?.height ?: 0)
        dateLiveData.value = Date(media?.captureDate ?: resource.lastModified)
        // Either part alone is enough; a missing part stays null in DeviceInfo.
        if (media?.cameraMake != null || media?.cameraModel != null) {
            deviceDetailLiveData.value = DeviceInfo(media.cameraMake, media.cameraModel)
        }
        val latitude = media?.latitude
        val longitude = media?.longitude
        // Both coordinates are needed; media with only one of them show no location.
        if (latitude != null && longitude != null) {
            locationDataLiveData.value = LocationData(latitude, longitude)
        }
    }

    private fun publishResult(resource: Resource) {
        current = resource
        setResultingResourceLiveData.value = resource
    }

    private fun loadParentInfo() {
        // A resource without a parent id loads nothing, and the folder card keeps whatever it
        // showed before.
        val parentId = current.parentResourceId ?: return
        launchRequest {
            val parent = repository.getResource(parentId)
            parentInfoLiveData.value = ParentInfo(parent.resourceId, parent.name)
        }
    }

    /**
     * Runs a request in viewModelScope, so it is cancelled when the view model is cleared;
     * cancellation is passed on, and any other exception goes to error.
     */
    private fun launchRequest(request: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                request()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error.value = e
            }
        }
    }

    private companion object {
        /**
         * Limits used by onRenameConfirmed: at most 255 characters after trimming, and none of
         * these nine characters.
         */
        const val MAX_NAME_LENGTH = 255
        const val INVALID_NAME_CHARACTERS = "/\\:*?\"<>|"
    }
}
