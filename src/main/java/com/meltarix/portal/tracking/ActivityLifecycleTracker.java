/*
 * Counts started activities through the Application lifecycle callbacks to tell when the app
 * enters the foreground or background, and reports both changes to a Tracker. onActivityStarted
 * raises the count and onActivityStopped lowers it, never below zero. onActivityResumed sends the
 * foreground events when exactly one activity is started and no configuration change is pending.
 * onActivityStopped sends the background event when the count reaches zero outside a configuration
 * change. The isChangingConfiguration flag is set on stop and cleared on the next resume, so a
 * recreated activity is not reported as a new foreground entry.
 */
package com.meltarix.portal.tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.android.mail.tracking.TrackerSection;

import dagger.Lazy;

import timber.log.Timber;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Dagger's Lazy builds the Tracker on the first get() and returns that same instance
     * afterwards, so no Tracker is created until the first foreground or background event.
     */
    private final Lazy<Tracker> trackerHelper;

    /**
     * Started activities minus stopped ones, held at zero or above by the clamp in
     * onActivityStopped.
     */
    private int activityCount = 0;
    private boolean isChangingConfiguration;

    public ActivityLifecycleTracker(Lazy<Tracker> trackerHelper) {
        this.trackerHelper = trackerHelper;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Timber.v("onActivityCreated %s, count %s", activity.getLocalClassName(), activityCount);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityCount++;
        Timber.v("onActivityStarted %s, count %s", activity.getLocalClassName(), activityCount);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // a single started activity that is not coming back from a configuration change means the app entered the foreground
        if (activityCount == 1 && !isChangingConfiguration) {
            Timber.i("App coming to foreground");
            trackerHelper.get().callAccountIndependentTracker(TrackerSection.APP_STATES,
                    "uivariant=" + ActiveTabDetectionHelper.INSTANCE.getActiveTabLabel(activity));
            trackerHelper.get().callIndexPixel(activity.getApplicationContext());
        }
        Timber.v("onActivityResumed %s, count %s, isChangingConfiguration %s", activity.getLocalClassName(), activityCount,
                isChangingConfiguration);
        isChangingConfiguration = false;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Timber.v("onActivityPaused %s, count %s", activity.getLocalClassName(), activityCount);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity.isChangingConfigurations()) {
            isChangingConfiguration = true;
        }
        // The clamp covers a stop with no counted start, such as after clearActivities. Without it
        // the count could go negative and block later foreground detection.
        activityCount = Math.max(0, activityCount - 1);
        Timber.v("onActivityStopped %s, count %s", activity.getLocalClassName(), activityCount);
        // The last started activity stopping, not for a configuration change, means the app moved
        // to the background; a switch to another of the app's activities starts that one first.
        if (activityCount == 0 && !activity.isChangingConfigurations()) {
            trackerHelper.get().callAccountIndependentTracker(MailTrackerSections.APP_MOVED_TO_BACKGROUND);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Timber.v("onActivitySaveInstanceState %s, count %s", activity.getLocalClassName(), activityCount);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Timber.v("onActivityDestroyed %s, count %s", activity.getLocalClassName(), activityCount);
    }

    /**
     * Zeroes the count without sending any background event. Activities that are still started are
     * then covered by the clamp when they stop.
     */
    public void clearActivities() {
        activityCount = 0;
    }
}
