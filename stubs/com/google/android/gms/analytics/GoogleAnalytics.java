// Stand-in for Google Play services analytics: hands out trackers whose tracking id comes from an
// XML resource. Nothing is sent anywhere; trackers write their hits to the log.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class GoogleAnalytics {

    private static final String TRACKING_ID_NAME = "ga_trackingId";

    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    /**
     * One instance per application context; a new application (as in each Robolectric test) gets
     * a fresh one.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        if (instance == null || instance.context != appContext) {
            instance = new GoogleAnalytics(appContext);
        }
        return instance;
    }

    /**
     * Reads the string named ga_trackingId from the given XML resource. A file without it gives a
     * tracker with a null tracking id.
     */
    public Tracker newTracker(int xmlResId) {
        return new Tracker(readTrackingId(xmlResId));
    }

    private String readTrackingId(int xmlResId) {
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG
                        && "string".equals(parser.getName())
                        && TRACKING_ID_NAME.equals(parser.getAttributeValue(null, "name"))) {
                    return parser.nextText().trim();
                }
                event = parser.next();
            }
            return null;
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Unreadable tracker configuration: " + xmlResId, e);
        } finally {
            parser.close();
        }
    }
}
