/*
 * Holds one process-wide instance that hands out Google Analytics trackers by Target, building
 * each tracker on the first get for it and reusing it afterwards. Every method is synchronized, so
 * two threads asking at once cannot create two instances or two trackers.
 */
package br.com.melvemex;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * One Google Analytics tracker per target, made on first use. initialize must run before
 * getInstance; MainActivity calls it in onCreate.
 */
public final class AnalyticsTrackers {

    public enum Target {
        APP
    }

    private static AnalyticsTrackers sInstance;

    private final Map<Target, Tracker> mTrackers = new HashMap<>();
    private final Context mContext;

    private AnalyticsTrackers(Context context) {
        // The application context is kept rather than the caller's, so the static instance does
        // not keep a destroyed activity alive.
        mContext = context.getApplicationContext();
    }

    public static synchronized void initialize(Context context) {
        // Later calls are ignored, whatever context they pass.
        if (sInstance == null) {
            sInstance = new AnalyticsTrackers(context);
        }
    }

    public static synchronized AnalyticsTrackers getInstance() {
        return sInstance;
    }

    public synchronized Tracker get(Target target) {
        if (!mTrackers.containsKey(target)) {
            // Every target is built from the same ga_trackingId, so targets differ only in being
            // separate Tracker objects.
            mTrackers.put(target, GoogleAnalytics.getInstance(mContext)
                    .newTracker(mContext.getString(R.string.ga_trackingId)));
        }
        return mTrackers.get(target);
    }
}
