/*
 * Reports whether an ad request could reach the network by asking the connectivity service for its
 * active network.
 */
package us.renmeto;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Decides whether an ad request is worth making.
 */
public final class AdsHelper {

    /**
     * True when the device has a connected network.
     */
    public static boolean canLoadAds(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both give false, not a
        // NullPointerException.
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }
}
