// Stand-in for Crashlytics crash reporting: a Fabric kit that only logs that nothing is reported.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public Crashlytics() {
    }

    @Override
    protected void onStart(Context context) {
        Log.i(TAG, "Crash reporting is a stand-in here; no crashes are reported.");
    }
}
