/*
 * Backs a list of Details rows, each with a checkbox, a label, a detail line, a thumbnail and a
 * menu button. The shown rows live in items; the selection helpers, counts and removals all work
 * on that list, so after a filter they act only on the rows the filter kept. Filtering copies
 * items once into originalItems and matches later constraints against that copy, and setItems
 * drops the copy so the next filter starts from the new list. Thumbnails come from a shared
 * ImageLoader, which setPaused can pause and resume.
 */
package us.renmeto.adapters;

import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import us.renmeto.ResourceIds;
import us.renmeto.imageloader.ImageLoader;
import us.renmeto.listener.AppListListener;
import us.renmeto.model.Details;
import us.renmeto.theme.ThemeColors;

public class AppListAdapter extends BaseAdapter implements Filterable {
    private boolean showCheckbox = true;
    protected AppListListener itemClickListener;

    private boolean useAlternateImage = false;
    protected ImageLoader imageLoader;
    protected int layoutResId;
    protected int textColor;
    protected List<Details> items;
    /**
     * Unfiltered copy made on the first filter pass; null means no filter has run since the last
     * setItems.
     */
    protected List<Details> originalItems;

    /**
     * The list starts empty, so nothing is drawn until setItems or addItem supplies rows.
     */
    public AppListAdapter(AppCompatActivity activity, AppListListener itemClickListener, int layout) {
        imageLoader = ImageLoader.getInstance(activity);
        this.itemClickListener = itemClickListener;
        this.layoutResId = layout;
        items = new ArrayList<>();
    }

    @Override
    public Object getItem(final int index) {
        return getItemAt(index);
    }

    public final void setPaused(boolean paused) {
        if (imageLoader != null)
            imageLoader.setPauseWork(paused);
    }

    /**
     * Sorts the shown list in place and redraws; a null list is left alone.
     */
    public final void sortItems(Comparator<Details> comparator) {
        if (items != null) {
            Collections.sort(items, comparator);
            notifyDataSetChanged();
        }
    }

    public final void deselectAll() {
        for (final Details item : items)
            item.setSelected(false);
        notifyDataSetChanged();
    }

    public final void selectAll() {
        for (final Details item : items) {
            if (!item.isVisible())
                item.setSelected(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Flips each row's own state, so with 5 rows of which 2 are selected, 3 end up selected.
     */
    public final void invertSelection() {
        for (final Details item : items) {
            item.setSelected(!item.isSelected());
        }
        notifyDataSetChanged();
    }

    public final void selectEvery() {
        for (final Details item : items) {
            item.setSelected(true);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    /**
     * Out-of-range positions are clamped to the nearest end instead of throwing: with 4 rows, -2
     * reads row 0 and 9 reads row 3.
     */
    public final Details getItemAt(int position) {
        position = (position < 0) ? 0 : (position >= getCount()) ? getCount() - 1
                : position;
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        ItemHolder vh;
        if (view == null) {
            final LayoutInflater inflater = LayoutInflater.from(parent
                    .getContext());
            view = inflater.inflate(layoutResId, parent, false);
            vh = new ItemHolder();
            vh.label = (TextView) view.findViewById(ResourceIds.ViewIds.title);
            vh.thumbnail = (ImageView) view.findViewById(ResourceIds.ViewIds.icon);
            vh.detail = (TextView) view.findViewById(ResourceIds.ViewIds.summary);
            vh.checkBox = (AppCompatCheckBox) view
                    .findViewById(ResourceIds.ViewIds.checkbox);
            vh.actionButton = (ImageButton) view
                    .findViewById(ResourceIds.ViewIds.menuButton);
            view.setTag(vh);
        } else {
            vh = (ItemHolder) view.getTag();
        }
        if (items.size() > 0) {
            final Details item = items.get(position);

            if (showCheckbox) {
                vh.checkBox.setVisibility(View.VISIBLE);
            } else {
                vh.checkBox.setVisibility(View.GONE);
            }

            // The listener is replaced before setChecked because a recycled view's old listener
            // would otherwise receive this row's checked state and write it into a different item.
            vh.checkBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(final CompoundButton buttonView,
                                                     final boolean isChecked) {

                            item.setSelected(isChecked);
                        }
                    });
            vh.checkBox.setChecked(item.isSelected());
            // Locked items use the accent colour; others use white or black by the dark-theme flag
            // on ThemeColors. The shared textColor field is overwritten for each row drawn.
            if (item.isLocked()){
                textColor =  ThemeColors.getInstance().getAccentColor();
            }else {
                textColor = ThemeColors.getInstance().darkTheme ? Color.WHITE : Color.BLACK;
            }
            vh.label.setTextColor(textColor);
            vh.detail.setTextColor(textColor);
            // The label joins name and summary with " V", so name Foo and summary 2.1 shows "Foo
            // V2.1"; the detail shows the version, or "0 KB" when it is null, then three spaces
            // and the category.
            vh.setLabel(item.getName() + " V" + item.getSummary());
            if (item.getVersion() == null)
                vh.detail.setText(0 + " KB" + "   "
                        + item.getCategory());
            else
                vh.detail.setText(item.getVersion()
                        + "   " + item.getCategory());
            vh.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.showItemMenu(v, items.get(position));
                }
            });
            // After enableAlternateImages the image is loaded by the item's label instead of its
            // path.
            if (imageLoader != null)
                if (!useAlternateImage)
                    imageLoader.loadImage(item.getPath(), vh.thumbnail);
                else
                    imageLoader.loadImage(item.getLabel(), vh.thumbnail);

        }
        return view;
    }

    /**
     * Takes the caller's list itself as the shown list, without redrawing, and clears the snapshot
     * so the next filter copies this list.
     */
    public final void setItems(final List<Details> items) {
        this.items = items;
        originalItems = null;
    }

    public final void enableAlternateImages() {
        useAlternateImage = true;
        if (imageLoader != null)
            imageLoader.setLoadingImageType(0);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected final void publishResults(CharSequence constraint,
                                                FilterResults results) {
                // When the constraint was empty this is the snapshot list itself, so later edits
                // to items also change originalItems.
                items = (List<Details>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected final FilterResults performFiltering(CharSequence constraint) {
                final FilterResults filterResults = new FilterResults();
                List<Details> results = new ArrayList<>();
                if (items == null) {
                    filterResults.values = results;
                    filterResults.count = results.size();
                } else {
                    // The snapshot is taken once, so a shorter constraint after a longer one can
                    // widen the results again. It is read once into a local, since setItems may
                    // drop it on the UI thread during this pass.
                    List<Details> snapshot = originalItems;
                    if (snapshot == null)
                        originalItems = snapshot = new ArrayList<>(items);
                    // A null or empty constraint returns the whole snapshot, bringing back every
                    // unfiltered row.
                    if (constraint != null && constraint.length() != 0) {
                        String constraintStr = constraint.toString()
                                .toLowerCase();
                        Details item;
                        for (int i = 0; i < snapshot.size(); i++) {
                            item = snapshot.get(i);
                            String name = item.getName();
                            // Case-insensitive substring match on the name: constraint "CAM" keeps
                            // a row named "Camera" but not one named "Clock".
                            if (name.toLowerCase().contains(constraintStr)) {
                                results.add(item);
                            }
                        }
                        filterResults.count = results.size();
                        filterResults.values = results;
                    } else {
                        filterResults.count = snapshot.size();
                        filterResults.values = snapshot;
                    }
                }
                return filterResults;
            }
        };
    }

    /**
     * Keeps a row's child views in its view tag so recycled rows skip the findViewById lookups.
     */
    public final class ItemHolder {
        public TextView label;
        public ImageView thumbnail;
        public TextView detail;

        public AppCompatCheckBox checkBox;
        public ImageButton actionButton;

        public final void setLabel(String text) {
            label.setText(text);
        }
    }

    /**
     * Counts only the shown list, so rows hidden by a filter are left out; a null list gives 0.
     */
    public final int countSelected() {
        int selected = 0;
        if (items != null)
            for (final Details item : items)
                if (item.isSelected())
                    selected++;
        return selected;
    }

    public final List<Details> getItems() {
        return items;
    }

    /**
     * Removes only the first row whose label matches ignoring case, so "mail" removes "Mail"; it
     * does not redraw, so callers call notifyDataSetChanged themselves.
     */
    public final void removeItemByName(final String label) {
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).getLabel().equalsIgnoreCase(label)) {
                items.remove(i);
                break;
            }
    }

    /**
     * Empties both lists in place so a later filter pass cannot restore the old rows from the
     * snapshot.
     */
    public final void clearItems() {
        if (items != null)
            items.clear();
        if (originalItems != null)
            originalItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes by equals without redrawing; a null list is ignored.
     */
    public final void removeItem(final Details item) {
        if (items != null)
            items.remove(item);
    }

    /**
     * Creates the list when absent so adding works before setItems, then redraws.
     */
    public final void addItem(final Details item) {
        if (items == null)
            items = new ArrayList<>();
        items.add(item);
        notifyDataSetChanged();
    }
}
