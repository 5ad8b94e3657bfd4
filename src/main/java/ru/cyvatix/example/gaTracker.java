/*
 * Wraps one shared analytics tracker built from the global_tracker XML configuration.
 * getDefaultTracker must run before trackScreen, because trackScreen uses mTracker without a null
 * check. Each trackScreen call sets the screen name on the shared tracker and sends a screen-view
 * hit, and dispatch pushes locally queued hits.
 */
package ru.cyvatix.example;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Google analytics
 */

public class gaTracker {
    private static Tracker mTracker;

    /**
     * Creates the tracker only on the first call; later calls keep the existing instance.
     */
    static void getDefaultTracker(final Activity act) {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(act);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
    }

    static void trackScreen(final String screen_name) {
        mTracker.setScreenName(screen_name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    static void dispatch(final Activity act) {
        GoogleAnalytics.getInstance(act).dispatchLocalHits();
    }
}
