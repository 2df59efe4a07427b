package jaltaren.com.shopping.indian.jaltaren;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application the manifest names. It hands out one analytics Tracker for the whole app.
 */
public class AnalyticsApplication extends Application {

    private static final String TRACKING_ID = "UA-00000000-1";

    private Tracker mTracker;

    /**
     * Gets the default Tracker for this Application, made on first use.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
