/*
 * Feeds a PinnedSectionListView with one flat list of ModuleCategory rows: type 0 rows are
 * selectable categories, and type 1 rows are section headers that the list pins while scrolling.
 * getView picks the layout from the row type and caches the title TextView in a ViewHolder stored
 * as the view's tag. getItem, isEnabled and getItemId all key off getItemViewType, so headers
 * return null, are disabled and report id 0. Rows are only appended, through addDataSet or
 * addItem, and each of these calls notifyDataSetChanged.
 */
package com.vellevo.ggmobile.adapter;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.module.ModuleCategory;
import com.vellevo.ggmobile.utils.When;
import com.hb.views.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class ModuleCategoriesListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * Row order here is display order, and every element's type must be 0 or 1, the two values
     * that getViewTypeCount allows.
     */
    private List<ModuleCategory> dataSet = new ArrayList<ModuleCategory>();
    private final LayoutInflater inflater;

    public ModuleCategoriesListAdapter(FragmentActivity activity) {
        inflater = LayoutInflater.from(activity);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ModuleCategory module = dataSet.get(position);
        ViewHolder holder;
        // Because getItemViewType reports the row type, the list only hands back a recycled view
        // that was inflated for the same type, so the cached holder fits.
        if (When.isNull(convertView)) {
            if (module.getType() == 0) {
                convertView = inflater.inflate(R.layout.module_list_item, parent, false);
            } else if (module.getType() == 1) {
                convertView = inflater.inflate(R.layout.module_section_list_item, parent, false);
            }
            holder = new ViewHolder();
            holder.setTitleView((TextView) convertView.findViewById(R.id.module_item));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String text = module.getCategory();
        if (module.getType() == 0) {
            // Category rows show their module count; for example, category "Verbs" with 3 modules
            // reads "Verbs (3)".
            text += " (" + String.valueOf(module.getModules().length) + ")";
        } else if (module.getType() == 1) {
            convertView.setBackgroundColor(Color.WHITE);
            // Alpha runs from 0 to 255, so 230 leaves the white header background mostly opaque.
            convertView.getBackground().setAlpha(230);
        }

        holder.getTitleView().setText(text);
        return convertView;
    }

    public Object getItem(int position) {
        return (getItemViewType(position) == 0) ? dataSet.get(position) : null;
    }

    public boolean isEnabled(int position) {
        return (getItemViewType(position) == 0);
    }

    public long getItemId(int position) {
        return (getItemViewType(position) == 0) ? position : 0;
    }

    public int getCount() {
        return dataSet.size();
    }

    public int getViewTypeCount() {
        return 2;
    }

    public int getItemViewType(int position) {
        return dataSet.get(position).getType();
    }

    public boolean areAllItemsEnabled() {
        return false;
    }

    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    public void addDataSet(List<ModuleCategory> dataSet) {
        if (When.notNull(dataSet)) {
            this.dataSet.addAll(dataSet);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends a row that has only a title and a type, with no modules, and refreshes the list.
     */
    public void addItem(String text, int type) {
        if (When.notNull(dataSet)) {
            ModuleCategory moduleCategory = new ModuleCategory();
            moduleCategory.setCategory(text);
            moduleCategory.setType(type);
            dataSet.add(moduleCategory);
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {

        private TextView titleView;

        public TextView getTitleView() {
            return titleView;
        }

        public void setTitleView(TextView titleView) {
            this.titleView = titleView;
        }

    }
}
