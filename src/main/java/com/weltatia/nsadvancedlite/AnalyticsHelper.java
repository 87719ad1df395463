/*
 * Wraps Firebase Analytics in a lazily created shared instance that turns collection on at first
 * use and logs select-content events carrying one item name.
 */
package com.weltatia.nsadvancedlite;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {

    private static AnalyticsHelper instance;
    private static FirebaseAnalytics analytics;

    /**
     * The first caller's context sets up the static analytics object. Later contexts are ignored,
     * and logContentSelected relies on this having run.
     */
    public static AnalyticsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsHelper();
            analytics = FirebaseAnalytics.getInstance(context);
            analytics.setAnalyticsCollectionEnabled(true);
        }
        return instance;
    }

    public void logContentSelected(String contentSelected) {

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, contentSelected);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

    }

}
