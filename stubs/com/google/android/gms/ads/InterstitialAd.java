// Stand-in for the Google Mobile Ads SDK's full-screen ad (see AdView): it never loads, so it is
// never shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        // Always false; the real one is true once an ad has loaded.
        return false;
    }

    public void show() {
    }
}
