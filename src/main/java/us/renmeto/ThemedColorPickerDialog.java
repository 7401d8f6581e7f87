/*
 * Wraps ColorPickerDialog for callers that only care about taps: each tap's position and colour
 * are forwarded unchanged and the OK confirmation is dropped.
 */
package us.renmeto;

import android.app.Activity;

/**
 * The colour picker for callers that need no confirm step; it hands on to ColorPickerDialog.
 */
public class ThemedColorPickerDialog {

    public interface ThemedColorPickerCallback {
        void onColorSelected(int position, int color);
    }

    public void show(Activity activity, int selected, final ThemedColorPickerCallback callback, int arrayId) {
        new ColorPickerDialog().show(activity, selected, new ColorPickerDialog.ColorPickerCallback() {
            @Override
            public void onColorSelected(int position, int color) {
                callback.onColorSelected(position, color);
            }

            // OK still closes the dialog, but nothing is forwarded for it.
            @Override
            public void onConfirm() {
            }
        }, arrayId);
    }
}
