/*
 * Shows the colours of an integer array resource as a four-column grid of square swatches inside
 * an AlertDialog. The grid's adapter holds the marked position. A tap moves the mark, redraws the
 * grid and reports the position and colour to the callback at once, while OK only calls onConfirm.
 * Closing the dialog any other way skips onConfirm, although earlier taps were already reported.
 */
package us.renmeto;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import us.renmeto.imageloader.Utils;

/**
 * A dialog with a grid of colour swatches from an integer array. The stored position is marked, a
 * tap reports the swatch and OK confirms.
 */
public class ColorPickerDialog {

    /**
     * onColorSelected may fire many times while one dialog is open, once per tap; onConfirm fires
     * at most once, and only from OK.
     */
    public interface ColorPickerCallback {
        void onColorSelected(int position, int color);

        void onConfirm();
    }

    /**
     * selected is the grid position to mark at first, and a value outside 0 to length-1 marks
     * nothing; arrayId must name an integer array.
     */
    public void show(Activity activity, int selected, final ColorPickerCallback callback, int arrayId) {
        final int[] colors = activity.getResources().getIntArray(arrayId);
        // Each swatch is 48 dp on a side, for example 96 px at density 2.0.
        final int swatchSize = Utils.convertToScreenSize(48, Utils.getDensity(activity));
        final SwatchAdapter adapter = new SwatchAdapter(colors, selected, swatchSize);
        GridView grid = new GridView(activity);
        grid.setNumColumns(4);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The mark moves before the callback runs, so the grid shows the new choice
                // whatever the callback does.
                adapter.selected = position;
                adapter.notifyDataSetChanged();
                callback.onColorSelected(position, colors[position]);
            }
        });
        new AlertDialog.Builder(activity)
                .setView(grid)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        callback.onConfirm();
                    }
                })
                .show();
    }

    private static final class SwatchAdapter extends BaseAdapter {
        private final int[] colors;
        private final int size;
        /**
         * Package-visible and mutable so that the click listener in show can move the mark.
         */
        int selected;

        SwatchAdapter(int[] colors, int selected, int size) {
            this.colors = colors;
            this.selected = selected;
            this.size = size;
        }

        @Override
        public int getCount() {
            return colors.length;
        }

        @Override
        public Object getItem(int position) {
            return colors[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled swatch is reused when the grid offers one, so every property is set again
            // below; otherwise a reused view would keep the previous position's colour or tick.
            TextView swatch = view != null ? (TextView) view : new TextView(parent.getContext());
            swatch.setLayoutParams(new AbsListView.LayoutParams(size, size));
            swatch.setGravity(Gravity.CENTER);
            swatch.setTextColor(Color.WHITE);
            swatch.setBackgroundColor(colors[position]);
            // Only the marked position shows the white check mark character, and every other
            // position clears its text.
            swatch.setText(position == selected ? "\u2713" : "");
            return swatch;
        }
    }
}
