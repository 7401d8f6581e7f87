/*
 * Draws navigation-drawer rows from parallel arrays of titles and icon resource ids read by row
 * position; getCount uses the titles, so the icon array needs at least as many entries or getView
 * throws. The selected row gets the selected-item background and accent-coloured text and icon,
 * while other rows take light or dark resource colours chosen by the dark-theme flag on
 * ThemeColors. setData swaps the arrays without redrawing, so callers call notifyDataSetChanged
 * after it.
 */
package us.renmeto.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import us.renmeto.ResourceIds;
import us.renmeto.theme.ThemeColors;

public final class DrawerItemAdapter extends BaseAdapter {
    private Context context;
    private boolean highlightDisabled;
    private int[] iconResIds;
    /**
     * Holds the caller's position minus one; 0 highlights the first row until setSelectedPosition
     * is called.
     */
    private int selectedPosition = 0;
    private boolean tintIcons = true;
    private String[] titles;

    public DrawerItemAdapter(
            final Context context, final String[] titles, final int[] iconResIds) {
        this.context = context;
        this.titles = titles;
        this.iconResIds = iconResIds;
        highlightDisabled = false;
    }

    @Override
    public final int getCount() {
        return titles.length;
    }

    public final void setSelectedPosition(final int position) {
        // One less than the passed value is stored, so setSelectedPosition(1) highlights row 0 and
        // setSelectedPosition(0) stores -1, which matches no row.
        this.selectedPosition = position - 1;
        notifyDataSetChanged();
    }

    @Override
    public final Object getItem(final int position) {
        return this.titles[position];
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View view,
                              final ViewGroup parent) {
        final IconHolder holder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater
                    .inflate(ResourceIds.LayoutIds.drawerItem, parent, false);
            holder = new IconHolder(view);
            view.setTag(holder);
        } else {
            holder = (IconHolder) view.getTag();
        }
        final String title = titles[position];
        final int iconResId = iconResIds[position];

        // Both branches set the background and text colour again because a recycled row may still
        // carry another row's highlight.
        if (position == this.selectedPosition) {
            view.findViewById(ResourceIds.ViewIds.itemBackground)
                    .setBackgroundColor(
                            ContextCompat.getColor(
                                    this.context,
                                    ResourceIds.ColorIds.selectedItemBackground));
            holder.titleView.setTextColor(ThemeColors.getInstance().getAccentColor());
            // MULTIPLY scales each icon pixel by the accent colour, so white areas take the accent
            // colour and transparent areas stay clear.
            if (tintIcons)
                holder.iconView
                        .setColorFilter(new PorterDuffColorFilter(
                                ThemeColors.getInstance().getAccentColor(), PorterDuff.Mode.MULTIPLY));
        } else {
            int iconColor;
            // Colours swap by theme: on dark, text and icons use lightColor over a darkColor
            // background, and on light the reverse.
            if (ThemeColors.getInstance().darkTheme) {
                iconColor = ContextCompat.getColor(
                        context, ResourceIds.ColorIds.lightColor);
                if (!highlightDisabled)
                    view.findViewById(ResourceIds.ViewIds.itemBackground).setBackgroundColor(
                            ContextCompat.getColor(
                                    this.context,
                                    ResourceIds.ColorIds.darkColor));
                else
                    view.findViewById(ResourceIds.ViewIds.itemBackground).setBackgroundColor(Color.TRANSPARENT);
            } else {
                iconColor = ContextCompat.getColor(
                        context, ResourceIds.ColorIds.darkColor);
                if (!highlightDisabled)
                    view.findViewById(ResourceIds.ViewIds.itemBackground).setBackgroundColor(
                            ContextCompat.getColor(
                                    this.context,
                                    ResourceIds.ColorIds.lightColor));
                else
                    view.findViewById(ResourceIds.ViewIds.itemBackground).setBackgroundColor(Color.TRANSPARENT);
            }
            holder.titleView.setTextColor(iconColor);
            // Only the first three rows are tinted; later rows have any filter left from recycling
            // cleared so their icons keep their own colours.
            if (tintIcons)
                if (position < 3)
                    holder.iconView
                            .setColorFilter(new PorterDuffColorFilter(
                                    iconColor, PorterDuff.Mode.MULTIPLY));
                else
                    holder.iconView.clearColorFilter();
        }


        holder.titleView.setText(title);
        holder.iconView.setImageResource(iconResId);

        return view;
    }

    public final void setData(final String[] titles, final int[] iconResIds) {
        this.titles = titles;
        this.iconResIds = iconResIds;
    }

    /**
     * Once called, no new icon filters are set, though rows already drawn keep the filter they
     * had.
     */
    public final void disableTint() {
        this.tintIcons = false;
    }

    /**
     * Caches each row's title and icon views in the view tag.
     */
    private final class IconHolder {
        ImageView iconView;
        TextView titleView;

        public IconHolder(final View view) {
            this.titleView = (TextView) view.findViewById(ResourceIds.ViewIds.drawerTitle);
            this.iconView = (ImageView) view.findViewById(ResourceIds.ViewIds.drawerIcon);
        }
    }
}
