/*
 * A Robolectric shadow of AppWidgetManager in which an update by provider is sent to every widget
 * id placed for that provider.
 */
package us.renmeto.materialtaskiller;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The host's part that Robolectric lacks: updating every placed widget of a provider.
 */
@Implements(AppWidgetManager.class)
public class ShadowDeviceAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // With no placed ids, the update goes to an empty id array.
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
