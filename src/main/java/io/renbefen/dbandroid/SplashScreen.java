/*
 * Shows a splash view, then after a delay either opens DnbActivity or replaces the screen with an
 * incompatibility message. onCreate first sets up crash reporting and colours the splash view. It
 * then schedules one of two runnables on the inherited mHandler, choosing between them with
 * Settings.isDeviceCompatible.
 */
package io.renbefen.dbandroid;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;
import io.renbefen.dbandroid.asset.Font;
import io.renbefen.dbandroid.ui.DnbBaseActivity;

public class SplashScreen extends DnbBaseActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_splash_screen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is set up before any other work in this activity.
        Fabric.with(this, new Crashlytics());

        View v = findViewById(R.id.viewSplash);
        v.setBackgroundColor(Color.parseColor(Settings.Colours.websiteBlue));
        if (Settings.isDeviceCompatible()) {

            // Waits Settings.Delays.toastDuration (1000 ms) before moving on.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent mainIntent = new Intent(SplashScreen.this, DnbActivity.class);
                    SplashScreen.this.startActivity(mainIntent);
                    // finish removes the splash from the back stack, so Back does not return to
                    // it.
                    SplashScreen.this.finish();
                }
            }, Settings.Delays.toastDuration);
        } else {
            // No navigation happens here; after 3000 ms the message below becomes the whole
            // screen.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TextView t = new TextView(SplashScreen.this);
                    t.setText(getString(R.string.incompat_device));
                    t.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    t.setGravity(Gravity.CENTER);
                    t.setTypeface(Font.getDisplayNameFont().getFirst());
                    t.setTextSize(12.0f);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    t.setLayoutParams(layoutParams);
                    // Matches the splash background, so swapping in the message does not change
                    // the screen colour.
                    t.setBackgroundColor(Color.parseColor(Settings.Colours.websiteBlue));
                    t.setTextColor(Color.parseColor(Settings.Colours.white));
                    SplashScreen.this.setContentView(t);
                }
            }, 3000L);
        }
    }
}
