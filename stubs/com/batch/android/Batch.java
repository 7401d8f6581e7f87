// Stand-in for the Batch SDK, which no registry here serves. Batch redeems unlock offers made on
// its server; this stand-in has no server and never redeems an offer itself.
package com.batch.android;

import android.app.Activity;
import android.content.Intent;

public final class Batch {

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static final class Unlock {
        /**
         * Drops the listener, which Batch keeps to call on each redeemed offer.
         */
        public static void setUnlockListener(BatchUnlockListener unlockListener) {
        }
    }
}
