/*
 * Supplies the sliding menu's rows. It fetches the item table from SlidingMenuSingleton on every
 * count, item and view call, and indexes that table by position. Each row inflates the main or
 * sub-list layout by the item's sub-list flag, and keeps its child views in a ViewHolder stored as
 * the view's tag. getItemViewType keeps recycled rows within their own kind. Every bind resets
 * header visibility, icon, title and title colour, because a recycled row still shows the previous
 * item's values.
 */
package com.vellevo.ggmobile.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.utils.When;
import com.joanzapata.iconify.IconDrawable;

public class SlidingMenuAdapter extends BaseAdapter {

    /**
     * Icon edge length in density-independent pixels, passed to IconDrawable.sizeDp.
     */
    private static final int ICON_SIZE_DP = 16;
    private final LayoutInflater inflater;
    /**
     * Needed at bind time to build icon drawables and to resolve colour resources.
     */
    private Context context;

    public SlidingMenuAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The table is picked by whether the app key contains "fr". With the key set to "gg", the
     * Vellevo table is returned.
     */
    private SlidingMenuItem[] getSlidingMenuItems() {
        String app = "gg";
        if (app.contains("fr")) {
            return SlidingMenuSingleton.getSlidingMenuSingleton().getFrantastiqueTable();
        } else {
            return SlidingMenuSingleton.getSlidingMenuSingleton().getVellevoTable();
        }
    }

    @Override
    public int getCount() {
        return getSlidingMenuItems().length;
    }

    @Override
    public Object getItem(int position) {
        return getSlidingMenuItems()[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it names a row slot rather than a particular item.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, 0 and 1; the framework expects types
        // in the range 0 to count minus one.
        return 2;
    }

    /**
     * Items and sub-list items have their own layouts, so a row is only recycled for its own kind.
     */
    @Override
    public int getItemViewType(int position) {
        return getSlidingMenuItems()[position].isSubListItem() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SlidingMenuItem slidingMenuItem = getSlidingMenuItems()[position];
        final ViewHolder holder;

        // Only a missing row is inflated, and because reuse is split by view type, a recycled row
        // already has the layout this item needs.
        if (When.isNull(convertView)) {
            int layoutId = R.layout.sliding_menu_list_item;
            if (slidingMenuItem.isSubListItem()) {
                layoutId = R.layout.sliding_menu_sublist_item;
            }
            // Passing the parent supplies layout params while false leaves attaching to the list
            // itself.
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.setHeaderView(convertView.findViewById(R.id.menu_item_header));
            // Only the main layout is searched for an icon, so sub-list holders keep a null
            // iconView, which the check before binding the icon relies on.
            if (!slidingMenuItem.isSubListItem()) {
                holder.setIconView((ImageView) convertView.findViewById(R.id.menu_item_icon));
            }
            holder.setTitleView((TextView) convertView.findViewById(R.id.menu_item_text));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The header is hidden for sub-list items and for the very first row, and shown above
        // every other top-level row.
        if (slidingMenuItem.isSubListItem() || position == 0) {
            holder.getHeaderView().setVisibility(View.GONE);
        } else {
            holder.getHeaderView().setVisibility(View.VISIBLE);
        }

        if (!slidingMenuItem.isSubListItem() && null != holder.getIconView()) {
            // A new white icon drawable is built on every bind from the item's FontAwesome icon.
            Drawable icon = new IconDrawable(context, slidingMenuItem.getIcon())
                .colorRes(android.R.color.white)
                .sizeDp(ICON_SIZE_DP);
            holder.getIconView().setImageDrawable(icon);
        }        
        holder.getTitleView().setText(slidingMenuItem.getTitleResId());
        // Selected items use the navigation_drawer_selected colour and all others use white.
        holder.getTitleView().setTextColor(
            (slidingMenuItem.isSelected()) ? context.getResources().getColor(R.color.navigation_drawer_selected)
                : context.getResources().getColor(android.R.color.white));
        return convertView;
    }

    /**
     * Caches the row's child views so binding skips repeated findViewById lookups.
     */
    private class ViewHolder {
        private View headerView;
        private ImageView iconView;
        private TextView titleView;

        public View getHeaderView() {
            return headerView;
        }

        public void setHeaderView(View headerView) {
            this.headerView = headerView;
        }

        public ImageView getIconView() {
            return iconView;
        }

        public void setIconView(ImageView iconView) {
            this.iconView = iconView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public void setTitleView(TextView titleView) {
            this.titleView = titleView;
        }
    }
}
