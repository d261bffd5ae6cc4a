/*
 * Fills a list with one row per app key in the dataset. For each key the row asks the owning
 * OurAppsFragment for an icon resource and for the "desc" and "link" strings. When the row's
 * ripple effect completes, the link goes to StoreHandler to open the store. Rows are recycled
 * through a ViewHolder kept in the view tag, so child lookups run only when a row is inflated.
 */
package com.vellevo.ggmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.fragment.OurAppsFragment;
import com.vellevo.ggmobile.utils.StoreHandler;
import com.vellevo.ggmobile.utils.When;

public class AppsAdapter extends BaseAdapter {

    /**
     * App keys; positions and item ids map directly onto this array's indexes.
     */
    private String[] dataset;
    private final LayoutInflater inflater;
    private OurAppsFragment appsFragment;

    public AppsAdapter(Context context, String[] dataset, OurAppsFragment appsFragment) {
        inflater = LayoutInflater.from(context);
        this.dataset = dataset;
        this.appsFragment = appsFragment;
    }

    @Override
    public int getCount() {
        return dataset.length;
    }

    @Override
    public Object getItem(int position) {
        return dataset[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates with attachToRoot false because the list attaches the returned row itself.
        if (When.isNull(convertView)) {
            convertView = inflater.inflate(R.layout.our_apps_item, parent, false);

            holder = new ViewHolder();
            holder.setAppIcon((ImageView) convertView.findViewById(R.id.app_icon));
            holder.setAppDesc((TextView) convertView.findViewById(R.id.app_desc));
            holder.setToStore((TextView) convertView.findViewById(R.id.view_in_store));

            holder.setRippleView((RippleView)convertView.findViewById(R.id.rippleView));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // If the fragment throws either exception, the trace is printed and setImageResource is
        // skipped, so a recycled row keeps the icon of the app it showed before.
        try {
            holder.getAppIcon().setImageResource(appsFragment.getAppIcon(dataset[position]));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        holder.getAppDesc().setText(appsFragment.getAppString(dataset[position], "desc"));
        // Captured per bind, and the ripple listener is replaced on every call, so a recycled row
        // never opens the previous app's link.
        final String link = appsFragment.getAppString(dataset[position], "link");
        holder.getRippleView().setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                StoreHandler.sendToMarketOurApps(inflater.getContext(), link);
            }
        });

        return convertView;
    }

    /**
     * Holds the row's child views, found once at inflation and read back on each rebind.
     */
    private class ViewHolder {
        private ImageView appIcon;
        private TextView appDesc;
        private TextView toStore;

        private RippleView rippleView;

        public ViewHolder() {

        }

        public ImageView getAppIcon() {
            return appIcon;
        }

        public void setAppIcon(ImageView appIcon) {
            this.appIcon = appIcon;
        }

        public TextView getAppDesc() {
            return appDesc;
        }

        public void setAppDesc(TextView appDesc) {
            this.appDesc = appDesc;
        }

        public TextView getToStore() {
            return toStore;
        }

        public void setToStore(TextView toStore) {
            this.toStore = toStore;
        }

        public RippleView getRippleView() {
            return rippleView;
        }

        public void setRippleView(RippleView rippleView) {
            this.rippleView = rippleView;
        }
        

    }
}
