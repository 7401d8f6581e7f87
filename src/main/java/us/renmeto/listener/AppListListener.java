/*
 * Callback for an app-list row: it receives the tapped view and that row's Details.
 */
package us.renmeto.listener;

import android.view.View;

import us.renmeto.model.Details;

/**
 * Receives taps on a row's menu button.
 */
public interface AppListListener {
    void showItemMenu(View view, Details details);
}
