package com.vellevo.ggmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.api.json.ModulesJson;
import com.vellevo.ggmobile.module.ModuleCategory;
import com.vellevo.ggmobile.utils.When;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Modules of one category, one RippleView row (module_list_item) each, sorted by title so the
 * alphabet bar (SearchBar) finds each letter's first row.
 */
public class ModuleListAdapter extends BaseAdapter {

    private final List<ModulesJson> dataSet = new ArrayList<ModulesJson>();
    private final LayoutInflater inflater;

    public ModuleListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the rows with the modules of the category, sorted by title.
     *
     * @param category Category to show; null leaves the list empty.
     */
    public void setDataSet(ModuleCategory category) {
        dataSet.clear();
        if (When.notNull(category)) {
            dataSet.addAll(category.getOriginalModules());
            Collections.sort(dataSet, new Comparator<ModulesJson>() {
                @Override
                public int compare(ModulesJson lhs, ModulesJson rhs) {
                    return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
                }
            });
        }
        notifyDataSetChanged();
    }

    /**
     * @return Title of the row, the text the alphabet bar indexes.
     */
    public String getDataTitle(int position) {
        return dataSet.get(position).getTitle();
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    /**
     * @return The ModulesJson of the row.
     */
    @Override
    public Object getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (When.isNull(convertView)) {
            convertView = inflater.inflate(R.layout.module_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.module_item)).setText(getDataTitle(position));
        return convertView;
    }
}
