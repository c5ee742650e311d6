// Stand-in for Google Play services analytics: a tracker that writes each hit to the log (tag
// "Tracker") instead of sending it, so tests can read the hits with ShadowLog.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    static final String TAG = "Tracker";

    private final String trackingId;
    private boolean advertisingIdCollection;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        advertisingIdCollection = enable;
    }

    /**
     * Kept on the tracker and added to every hit sent afterwards.
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Logs the hit as "{&tid=..., &cd=..., &aid=..., <hit keys>}"; &cd is left out while no screen
     * name is set.
     */
    public void send(Map<String, String> hit) {
        Map<String, String> logged = new LinkedHashMap<>();
        logged.put("&tid", trackingId);
        if (screenName != null) {
            logged.put("&cd", screenName);
        }
        logged.put("&aid", advertisingIdCollection ? "1" : "0");
        logged.putAll(hit);
        Log.i(TAG, logged.toString());
    }
}
