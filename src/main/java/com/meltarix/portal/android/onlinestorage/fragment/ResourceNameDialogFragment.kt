package com.meltarix.portal.android.onlinestorage.fragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.MediaDetailViewModel
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import timber.log.Timber

/**
 * Asks for a new name of a resource. It is shown by the media detail screen as a child fragment,
 * and the name entered goes to that screen's view model, which checks it and renames.
 */
class ResourceNameDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val arguments = requireArguments()
        val resource: Resource = arguments.getParcelable(ARG_RESOURCE)!!
        val view = layoutInflater.inflate(R.layout.cloud_resource_name_dialog, null)
        val nameField = view.findViewById<EditText>(R.id.resource_name)
        if (savedInstanceState == null) {
            nameField.setText(resource.name)
            // The name is selected without its extension.
            val extensionStart = resource.name.lastIndexOf('.')
            nameField.setSelection(0, if (extensionStart > 0 && !resource.folder) extensionStart else resource.name.length)
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(arguments.getString(ARG_TITLE))
            .setView(view)
            .setPositiveButton(android.R.string.ok) { _, _ -> onNameEntered(nameField.text.toString()) }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    private fun onNameEntered(name: String) {
        Timber.d("Rename in %s", requireArguments().getString(ARG_SOURCE))
        ViewModelProvider(requireParentFragment())[MediaDetailViewModel::class.java].onRenameConfirmed(name)
    }

    companion object {
        private const val ARG_RESOURCE = "resource"
        private const val ARG_TITLE = "title"
        private const val ARG_SOURCE = "source"

        /** [source] names the screen that renames, for the log. */
        @JvmStatic
        fun newRenameInstance(context: Context, resource: Resource, source: String): DialogFragment =
            ResourceNameDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_RESOURCE, resource)
                    putString(ARG_TITLE, context.getString(R.string.cloud_rename_title))
                    putString(ARG_SOURCE, source)
                }
            }
    }
}
