// Stand-in for Google Mobile Ads: a banner view for layouts that shows a plain grey "Ad"
// placeholder once an ad is loaded. Nothing is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the placeholder. Does nothing after destroy().
     */
    public void loadAd(AdRequest request) {
        if (destroyed) {
            return;
        }
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
    }

    public void pause() {
        // The placeholder has nothing running to pause.
    }

    public void resume() {
        // The placeholder has nothing running to resume.
    }

    /**
     * Clears the placeholder; later loadAd calls are ignored.
     */
    public void destroy() {
        destroyed = true;
        setText("");
        setBackground(null);
    }
}
