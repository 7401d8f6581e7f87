package us.renmeto.theme;

import android.app.Activity;
import android.content.Intent;

import us.renmeto.ResourceIds;

/**
 * Static class for starting a new activity with pre-defined transition.
 */
public final class ActivityTransition{
    /**
     * Starts new activity from {@link android.content.Intent} with custom animation.
     * @param activity Parent activity.
     * @param intent Intent for starting new activity.
     */
    public static void startWithTransition(Activity activity, Intent intent){
        activity.startActivity(intent);
        // Must come right after startActivity, because overridePendingTransition applies to the
        // transition just requested.
        activity.overridePendingTransition(ResourceIds.AnimationIds.enter, ResourceIds.AnimationIds.exit);
    }
}
