// Stand-in for Google Play services analytics: builders for the hit maps that Tracker.send takes.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    private HitBuilders() {
    }

    public static class EventBuilder {

        private final Map<String, String> hit = new LinkedHashMap<>();

        public EventBuilder() {
            hit.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }

        /**
         * Each call returns a new map, so later setters do not change hits already built.
         */
        public Map<String, String> build() {
            return new LinkedHashMap<>(hit);
        }

        private EventBuilder set(String key, String value) {
            // A null value removes the key rather than sending "null".
            if (value == null) {
                hit.remove(key);
            } else {
                hit.put(key, value);
            }
            return this;
        }
    }

    public static class ScreenViewBuilder {

        public ScreenViewBuilder() {
        }

        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
