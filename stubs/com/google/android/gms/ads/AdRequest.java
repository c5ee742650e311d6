// Stand-in for Google Mobile Ads: an ad request carries nothing here; it only feeds AdView.loadAd.
package com.google.android.gms.ads;

public class AdRequest {

    AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
