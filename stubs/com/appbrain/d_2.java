// Stand-in for the AppBrain ad SDK, which no registry here serves: it starts nothing, shows no
// interstitial and wraps list adapters without adding ads.
package com.appbrain;

import android.app.Activity;
import android.content.Context;
import android.widget.ListAdapter;

public final class d_2 {
    private static final d_2 instance = new d_2();

    /** Initialises the SDK: nothing to do here. */
    public static void a(Context context) {
    }

    /** The SDK's shared instance. */
    public static d_2 a() {
        return instance;
    }

    /** Would show an interstitial ad over the activity; shows none. */
    public boolean b(Activity activity) {
        return false;
    }

    /** Wraps a list adapter so ads could be placed between its rows; places none. */
    public a_2 a(Context context, ListAdapter adapter) {
        return new a_2(adapter);
    }
}
