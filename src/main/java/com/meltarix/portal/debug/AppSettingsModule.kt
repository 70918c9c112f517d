/*
 * Builds a debug-drawer panel whose switches, spinner and text fields read and write debug
 * settings kept in several SharedPreferences files and in a trusted-dialog data store.
 * onCreateView inflates the layout, binds the lateinit views, attaches listeners and then loads
 * stored values into the fields. onOpened then copies the stored switch states into the switches,
 * so it depends on onCreateView having run first. The switch handlers and the cocos bucket, header
 * and smart-category watchers write to SharedPreferences on the thread that raises them. The three
 * trusted-dialog watchers instead queue lambdas on an unlimited channel, which one coroutine on
 * backgroundDispatcher drains in order against the lazily resolved manager.
 */
package com.meltarix.portal.debug

import android.content.Context
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.manager.TrustedDialogDataStoreManager
import dagger.Lazy
import de.web.mobile.android.mail.R
import io.palaima.debugdrawer.base.DebugModuleAdapter
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.io.FileUtils
import timber.log.Timber

/**
 * @param backgroundDispatcher is a coroutine dispatcher for running background tasks.
 */
class AppSettingsModule(
    private val preferences: Preferences,
    private val trustedDialogDataStoreManager: Lazy<TrustedDialogDataStoreManager>,
    val backgroundDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : DebugModuleAdapter() {

    /**
     * Shared by the channel drain loop and the trusted-dialog load in onCreateView; no code in
     * this class cancels it.
     */
    private val scope = CoroutineScope(backgroundDispatcher)

    /** The watchers' writes, run one after the other in the order typed. */
    private val trustedDialogWrites = Channel<suspend TrustedDialogDataStoreManager.() -> Unit>(Channel.UNLIMITED)

    /**
     * Started at construction, before any view exists, so watcher writes sent later always find a
     * receiver. One loop means a later write cannot overtake an earlier one, and the loop suspends
     * waiting for more because this class never closes the channel.
     */
    init {
        scope.launch { for (write in trustedDialogWrites) trustedDialogDataStoreManager.get().write() }
    }

    /**
     * Every view field is bound in onCreateView; reading one before that call throws
     * UninitializedPropertyAccessException, which is why onOpened and the watchers rely on the
     * view having been created.
     */
    private lateinit var trackingToastSwitch: CheckBox
    private lateinit var trackingStageSwitch: SwitchCompat
    private lateinit var iapEnabled: SwitchCompat
    private lateinit var disableStrictModeSwitch: CheckBox
    private lateinit var cocosBucketEditText: EditText
    private lateinit var trafficControlModeSpinner: Spinner
    private lateinit var trafficControlHeaderEditText: EditText
    private lateinit var inboxAdsSmartCategoriesEditText: EditText
    private lateinit var foldersWithTrustedDialogImagesEditText: EditText
    private lateinit var minDistanceTrustedDialogImagesEditText: EditText
    private lateinit var maxAgeInDaysTrustedDialogImagesEditText: EditText
    private lateinit var iapTrackFreeOverride: SwitchCompat

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        // attachToRoot is false, so the view is returned to the caller rather than added to parent
        // here.
        val view = inflater.inflate(R.layout.debug_module_content_aio, parent, false)
        trackingToastSwitch = view.findViewById(R.id.debug_tracking_toast_switch)
        trackingStageSwitch = view.findViewById(R.id.debug_tracking_toast_stage_switch)
        iapEnabled = view.findViewById(R.id.debug_iap_enabled_switch)
        disableStrictModeSwitch = view.findViewById(R.id.debug_disable_strict_mode_switch)
        cocosBucketEditText = view.findViewById(R.id.debug_cocos_bucket_setting)
        trafficControlHeaderEditText = view.findViewById(R.id.debug_x_ui_app_header)
        inboxAdsSmartCategoriesEditText = view.findViewById(R.id.debug_inbox_ads_smart_categories)
        foldersWithTrustedDialogImagesEditText = view.findViewById(R.id.debug_folders_with_trusted_dialog_images)
        minDistanceTrustedDialogImagesEditText = view.findViewById(R.id.debug_min_distance_trusted_dialog_with_image)
        maxAgeInDaysTrustedDialogImagesEditText =
            view.findViewById(R.id.debug_max_age_in_days_trusted_dialog_with_image)
        iapTrackFreeOverride = view.findViewById(R.id.debug_trackfree_override_switch)
        trafficControlModeSpinner = view.findViewById(R.id.debug_traffic_control_mode)
        // The spinner's mode index and the header text share this preferences file, which is
        // separate from the one behind the Preferences wrapper used by the switches.
        val trafficControlPreferences =
            trafficControlModeSpinner.context.getSharedPreferences("TrafficControlPreferences", Context.MODE_PRIVATE)
        trafficControlModeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                /* do nothing */
            }

            // Stores the raw position, so the stored index only matches a mode while the spinner's
            // entries keep their order; commit writes synchronously on the calling thread.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                trafficControlPreferences
                    .edit()
                    .putInt("TrafficControlSelectedMode", position)
                    .commit()
            }
        }
        // Restores the stored index, or position 0 when no mode has been stored.
        trafficControlModeSpinner.setSelection(
            trafficControlPreferences.getInt("TrafficControlSelectedMode", 0),
        )

        // The checked states are set only in onOpened, after these listeners exist, so any state
        // change made there runs them and writes the same value back.
        trackingToastSwitch.setOnCheckedChangeListener { _, isChecked -> onDebugTrackingToggled(isChecked) }
        trackingStageSwitch.setOnCheckedChangeListener { _, isChecked -> onDebugTrackingStageToggled(isChecked) }
        iapEnabled.setOnCheckedChangeListener { _, isChecked -> onDebugIapToggled(isChecked) }
        disableStrictModeSwitch.setOnCheckedChangeListener { _, isChecked -> onDebugStrictModeSwitchToggled(isChecked) }
        iapTrackFreeOverride.setOnCheckedChangeListener { _, isChecked ->
            onIapTrackFreeOverrideSwitchToggled(
                isChecked,
            )
        }
        // Watchers are attached before the fields are filled below, so each setText runs its
        // watcher and the loaded value is stored again.
        cocosBucketEditText.addTextChangedListener(CocosBucketTextWatcher())
        trafficControlHeaderEditText.addTextChangedListener(TrafficControlTextWatcher())
        inboxAdsSmartCategoriesEditText.addTextChangedListener(
            InboxAdsSmartCategoriesTextWatcher(),
        )
        foldersWithTrustedDialogImagesEditText.addTextChangedListener(
            FoldersWithTrustedDialogImagesTextWatcher(),
        )
        minDistanceTrustedDialogImagesEditText.addTextChangedListener(
            MinDistanceTrustedDialogImagesTextWatcher(),
        )
        maxAgeInDaysTrustedDialogImagesEditText.addTextChangedListener(
            MaxAgeInDaysTrustedDialogImagesTextWatcher(),
        )
        // The click listener runs clickExport on the main thread, where the directory copies
        // happen synchronously.
        val exportButton = view.findViewById<View>(R.id.export_all_db_prefs)
        exportButton.setOnClickListener { clickExport() }
        val sharedPrefs = cocosBucketEditText.context
            .getSharedPreferences("CocosBucketPreferences", Context.MODE_PRIVATE)
        // -1 stands for no stored bucket; it is shown as -1.0, which the watcher stores again
        // because it is not above 100.
        val value = sharedPrefs.getFloat("CocosBucket", -1f)
        cocosBucketEditText.setText(value.toString())
        // An absent header loads as an empty string, which the watcher then stores as such.
        val xUiAppTestHeader = trafficControlHeaderEditText.context
            .getSharedPreferences("TrafficControlPreferences", Context.MODE_PRIVATE)
            .getString("PREF_TRAFFIC_CONTROL_X_UI_APP_TEST_HEADER", "")
        trafficControlHeaderEditText.setText(xUiAppTestHeader)
        val smartCategoriesValue = inboxAdsSmartCategoriesEditText.context
            .getSharedPreferences(PREF_DEBUG_INBOX_ADS_SMART_CATEGORIES, Context.MODE_PRIVATE)
            .getStringSet(PREF_DEBUG_INBOX_ADS_SMART_CATEGORIES, emptySet())
        // An empty set gives empty text and a null set clears the field; the watcher then stores a
        // set holding one empty string, because splitting "" on commas yields [""].
        inboxAdsSmartCategoriesEditText.setText(smartCategoriesValue?.joinToString(","))

        // The Lazy manager is resolved inside the coroutine, so it is first built on
        // backgroundDispatcher rather than on the calling thread; the values are read there and
        // set on the main thread. Each setText here also fires its watcher, which writes the value
        // back to the data store.
        scope.launch {
            trustedDialogDataStoreManager.get().run {
                // An empty collection maps to null rather than an empty string, so the field is
                // cleared; a list of a and b is shown as a,b.
                val folders = this.foldersWithImagesFlow.first()
                    .ifEmpty { null }?.joinToString(",")
                // first() takes the current value of each flow and stops collecting, so later
                // store changes do not refresh the fields.
                val minDistance = this.getMinDistance().first().toString()
                val maxAgeInDays = this.getMaxAgeInDays().first().toString()
                // Views may only be touched on the main thread; each of these setText calls then
                // queues a write of the loaded value through the channel.
                withContext(Dispatchers.Main) {
                    foldersWithTrustedDialogImagesEditText.setText(folders)
                    minDistanceTrustedDialogImagesEditText.setText(minDistance)
                    maxAgeInDaysTrustedDialogImagesEditText.setText(maxAgeInDays)
                }
            }
        }

        return view
    }

    // Copies the app's databases and shared preferences into Download/mail_dump
    private fun clickExport() {
        try {
            // filesDir.parent is the app's data directory, whose databases and shared_prefs
            // subfolders are copied below.
            val appDir = ComponentProvider.getApplicationComponent().application.filesDir.parent
            val target = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mail_dump")
            // Both folders go into the same target, so a file name present in both ends up with
            // the shared_prefs copy; copyDirectory creates the target when it is absent.
            FileUtils.copyDirectory(File("$appDir/databases"), target)
            FileUtils.copyDirectory(File("$appDir/shared_prefs"), target)
        } catch (exception: IOException) {
            Timber.d(exception, "Failed to copy stuff")
        }
    }

    /**
     * Each toggle handler writes one boolean key to the file behind Preferences.getPreferences()
     * with apply, which returns at once and persists asynchronously.
     */
    private fun onDebugTrackingToggled(enabled: Boolean) {
        preferences.getPreferences().edit()
            .putBoolean(PREF_DEBUG_TRACKING_TOASTS, enabled)
            .apply()
    }

    private fun onDebugTrackingStageToggled(enabled: Boolean) {
        Timber.d("switch is working %s", enabled)
        preferences.getPreferences().edit()
            .putBoolean(PREF_DEBUG_TRACKING_PRELIVE, enabled)
            .apply()
    }

    private fun onDebugIapToggled(enabled: Boolean) {
        preferences.getPreferences().edit()
            .putBoolean(PREF_DEBUG_IAP_UPSELLING, enabled)
            .apply()
    }

    private fun onDebugStrictModeSwitchToggled(enabled: Boolean) {
        preferences.getPreferences().edit()
            .putBoolean(PREF_DEBUG_STRICT_MODE_NO_DEATH, enabled)
            .apply()
    }

    private fun onIapTrackFreeOverrideSwitchToggled(enabled: Boolean) {
        preferences.getPreferences().edit()
            .putBoolean(PREF_DEBUG_IAP_TRACKFREE_OVERRIDE, enabled)
            .apply()
    }

    /**
     * Every switch defaults to false except the stage switch, which defaults to true, so a fresh
     * install shows that one checked.
     */
    override fun onOpened() {
        trackingToastSwitch.isChecked = preferences.getPreferences().getBoolean(PREF_DEBUG_TRACKING_TOASTS, false)
        trackingStageSwitch.isChecked = preferences.getPreferences().getBoolean(
            PREF_DEBUG_TRACKING_PRELIVE,
            true,
        )
        disableStrictModeSwitch.isChecked = preferences.getPreferences().getBoolean(
            PREF_DEBUG_STRICT_MODE_NO_DEATH,
            false,
        )
        iapEnabled.isChecked = preferences.getPreferences().getBoolean(PREF_DEBUG_IAP_UPSELLING, false)
        iapTrackFreeOverride.isChecked =
            preferences.getPreferences().getBoolean(PREF_DEBUG_IAP_TRACKFREE_OVERRIDE, false)
    }

    /**
     * Accepts any float up to 100 inclusive with no lower bound: "-3" is stored, "100.5" shows the
     * maximum toast and keeps the previous stored value, and "abc" or an empty field throws
     * NumberFormatException and shows the other toast.
     */
    private inner class CocosBucketTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Not used.
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Not used.
        }

        override fun afterTextChanged(s: Editable) {
            try {
                val floatValue = cocosBucketEditText.text.toString().toFloat()
                if (floatValue <= 100f) {
                    cocosBucketEditText.context
                        .getSharedPreferences("CocosBucketPreferences", Context.MODE_PRIVATE)
                        .edit()
                        .putFloat("CocosBucket", floatValue).apply()
                } else {
                    Toast.makeText(
                        cocosBucketEditText.context.applicationContext,
                        "Max number is 100.0",
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            } catch (exception: NumberFormatException) {
                Toast.makeText(
                    cocosBucketEditText.context.applicationContext,
                    "Not a valid float",
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
    }

    /**
     * Stores the text as typed, including an empty string, in the file the spinner also uses.
     */
    private inner class TrafficControlTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Not used.
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Not used.
        }

        override fun afterTextChanged(s: Editable) {
            val value = trafficControlHeaderEditText.text.toString()
            trafficControlHeaderEditText.context
                .getSharedPreferences("TrafficControlPreferences", Context.MODE_PRIVATE)
                .edit()
                .putString("PREF_TRAFFIC_CONTROL_X_UI_APP_TEST_HEADER", value)
                .apply()
        }
    }

    private inner class InboxAdsSmartCategoriesTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Not used.
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Not used.
        }

        override fun afterTextChanged(s: Editable) {
            val value = inboxAdsSmartCategoriesEditText.text.toString()
            // Splits on commas, trims each part and drops duplicates: " a, b ,a" is stored as {a,
            // b}. Empty parts stay, so "a,,b" stores {a, "", b}.
            val list = value.split(",")
                .map { it.trim() }
                .toSet()
            inboxAdsSmartCategoriesEditText.context
                .getSharedPreferences(PREF_DEBUG_INBOX_ADS_SMART_CATEGORIES, Context.MODE_PRIVATE)
                .edit()
                .putStringSet(PREF_DEBUG_INBOX_ADS_SMART_CATEGORIES, list)
                .apply()
        }
    }

    private inner class FoldersWithTrustedDialogImagesTextWatcher : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Not used.
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Not used.
        }

        override fun afterTextChanged(s: Editable) {
            // The raw text, commas included, is passed on unparsed; trySend on an unlimited
            // channel only fails once the channel is closed, which this class never does.
            val folders = foldersWithTrustedDialogImagesEditText.text.toString()
            trustedDialogWrites.trySend {
                setFoldersWithImages(folders)
            }
        }
    }

    private inner class MinDistanceTrustedDialogImagesTextWatcher : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Not used.
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Not used.
        }

        @Suppress("MagicNumber")
        override fun afterTextChanged(s: Editable) {
            // An empty field falls back to a minimum distance of 5 before it is stored; text that is
            // no integer, such as a lone sign, is not stored.
            val minDistance = minDistanceTrustedDialogImagesEditText.text.toString()
                .ifEmpty { "5" }
                .toIntOrNull() ?: return
            // Each keystroke queues its own write, so typing 12 queues 1 and then 12, and the
            // single drain loop applies them in that order, leaving 12 stored.
            trustedDialogWrites.trySend {
                setMinDistanceBetweenImageTrustedMails(minDistance)
            }
        }
    }

    private inner class MaxAgeInDaysTrustedDialogImagesTextWatcher : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Not used.
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Not used.
        }

        @Suppress("MagicNumber")
        override fun afterTextChanged(s: Editable) {
            // An empty field falls back to a maximum age of 14 days before it is stored; text that
            // is no integer is not stored.
            val maxAge = maxAgeInDaysTrustedDialogImagesEditText.text.toString()
                .ifEmpty { "14" }
                .toIntOrNull() ?: return
            // The value is fixed when the lambda is queued, so clearing the field queues a write
            // of 14 even if more text is typed before the loop runs.
            trustedDialogWrites.trySend {
                setMaxAgeInDaysImageTrustedMails(maxAge)
            }
        }
    }

    /**
     * PREF_DEBUG_INBOX_ADS_SMART_CATEGORIES is used both as the preferences file name and as the
     * key within it; the other keys go into the file behind Preferences.getPreferences().
     */
    companion object {
        const val PREF_DEBUG_TRACKING_TOASTS = "debug_tracking_toasts"
        const val PREF_DEBUG_TRACKING_PRELIVE = "debug_tracking_stage_prelive"
        const val PREF_DEBUG_STRICT_MODE_NO_DEATH = "debug_strict_mode_no_death"
        const val PREF_DEBUG_IAP_UPSELLING = "debug_iap_enabled"
        const val PREF_DEBUG_INBOX_ADS_SMART_CATEGORIES = "debug_inbox_ads_smart_categories"
        const val PREF_DEBUG_IAP_TRACKFREE_OVERRIDE = "debug_iap_trackfree_override"
    }
}
