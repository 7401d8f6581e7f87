/*
 * Builds the rows of the process list, reusing inflated rows through an ItemHolder kept in the
 * view's tag. Each row's checkbox reads and writes its item's selected flag. Locked items are
 * drawn in the theme accent color; others are white or black depending on the dark theme. The
 * option button passes the item to the listener's showItemMenu. The icon is loaded by the item's
 * label.
 */
package us.renmeto.materialtaskiller;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import us.renmeto.adapters.AppListAdapter;
import us.renmeto.listener.AppListListener;
import us.renmeto.model.Details;
import us.renmeto.theme.ThemeColors;

public final class ProcessAdapter extends AppListAdapter implements
        Filterable {

    public ProcessAdapter(AppCompatActivity activity, AppListListener itemClickListener, int layoutResId) {
        super(activity, itemClickListener, layoutResId);
        imageLoader.setLoadingImageType(0);
    }

    @Override
    @SuppressLint("WrongViewCast")
    public final View getView(final int pos, View convertView, ViewGroup parent) {
        final ItemHolder holder;
        // A recycled row already holds its looked-up views in the tag, so findViewById runs only
        // when a row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    layoutResId, null);
            holder = new ItemHolder();
            holder.label = (TextView) convertView.findViewById(R.id.app_name);
            holder.thumbnail = (ImageView) convertView
                    .findViewById(R.id.app_icon);
            holder.detail = (TextView) convertView.findViewById(R.id.app_size);
            holder.checkBox = (AppCompatCheckBox) convertView.findViewById(R.id.check1);
            holder.actionButton = (ImageButton) convertView.findViewById(R.id.optionbutton);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }


        // With an empty list nothing is bound, and the row is returned as it was.
        if (items.size() > 0) {
            final Details details = items.get(pos);

            // The new listener is set before setChecked. If the order were swapped, setChecked on
            // a recycled row would fire the old listener and write this item's state into the
            // previously bound Details.
            holder.checkBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(final CompoundButton buttonView,
                                                     final boolean isChecked) {
                            details.setSelected(isChecked);
                        }
                    });
            holder.checkBox.setChecked(details.isSelected());
            if(details.isLocked())
            {
              textColor= ThemeColors.getInstance().getAccentColor();
            }
            else if(ThemeColors.getInstance().darkTheme)
            {
                textColor=Color.WHITE;
            }
            else
            {
                textColor=Color.BLACK;
            }

            holder.label.setTextColor(textColor);
            holder.detail.setTextColor(textColor);

            holder.setLabel(details.getName());

            holder.detail.setText(details.getVersion());
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The item is looked up by position when the click happens, not from the
                    // captured details.
                    if(itemClickListener!=null)
                    itemClickListener.showItemMenu(v,items.get(pos));

                }
            });


            if (imageLoader != null) {

                // The icon is keyed by the label, which killBackgroundTasks fills with the package
                // name.
                imageLoader.loadImage(
                        details.getLabel(), holder.thumbnail);
            }
        }

        return convertView;

    }
}
