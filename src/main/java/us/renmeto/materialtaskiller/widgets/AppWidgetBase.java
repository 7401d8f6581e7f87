/*
 * Abstract AppWidgetProvider base that adds nothing beyond the platform provider.
 */
package us.renmeto.materialtaskiller.widgets;

import android.appwidget.AppWidgetProvider;

public abstract class AppWidgetBase extends AppWidgetProvider {

    public AppWidgetBase() {
        super();
    }

}
