/*
 * Static helpers that send hits through the shared tracker from DnBApp: trackEvent builds an event
 * from category, action, label and value, and trackView sends a screen view. The shorter overloads
 * pass 0 as the value or an empty label.
 */
package io.renbefen.dbandroid;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalytics {

    public static void trackEvent(String cat, String act, String label, long value) {

        Tracker mTracker = DnBApp.getTracker();

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(cat)
                .setAction(act)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    public static void trackEvent(String cat, String act, String label) {
        trackEvent(cat, act, label, 0);
    }

    public static void trackEvent(String cat, String act, long value) {
        trackEvent(cat, act, "", value);
    }

    public static void trackView(String screenName) {

        Tracker mTracker = DnBApp.getTracker();
        // The screen name stays set on the shared tracker, so it must be set before the hit is
        // sent.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

}
