// Stand-in for the Google Mobile Ads SDK's ad listener (see AdView): the stand-in ads never call it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
