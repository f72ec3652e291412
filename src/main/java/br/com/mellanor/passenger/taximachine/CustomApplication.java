/*
 * Registers itself for its own activity lifecycle callbacks at startup and uses only the resume
 * and destroy events to track the activity in front, which getActiveActivity returns; the other
 * callbacks do nothing. The Firebase Analytics instance is looked up for this application on each
 * call.
 */
package br.com.mellanor.passenger.taximachine;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Application class of the app: hands out the Firebase Analytics instance and keeps the activity in front.
 */
public class CustomApplication extends Application implements Application.ActivityLifecycleCallbacks {

    // The last activity resumed; cleared when that activity is destroyed.
    private Activity activeActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here, before any activity starts, is what lets the first resume set
        // activeActivity; otherwise it stays null until a later resume.
        registerActivityLifecycleCallbacks(this);
    }

    public FirebaseAnalytics getDefaultFirebaseAnalyticsInstance() {
        return FirebaseAnalytics.getInstance(this);
    }

    public Activity getActiveActivity() {
        return activeActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activeActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is the tracked one, so destroying an older
        // activity after a newer one resumed keeps the newer reference.
        if (activeActivity == activity) {
            activeActivity = null;
        }
    }
}
