/*
 * Backs a pinned-section list of pedagogical interests. addItem flattens each Interest into a type
 * 1 header row followed by its child InterestsJson rows. The children keep their own type, or
 * become read-only type 2 when the group is not editable. getView inflates a section or item
 * layout by type. Each item checkbox writes its state back into its InterestsJson, so getDataSet
 * reports the user's choices. Only type 1 views are pinned.
 */
package com.vellevo.ggmobile.adapter;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gc.materialdesign.views.CheckBox;
import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.api.json.InterestsJson;
import com.vellevo.ggmobile.module.Interest;
import com.vellevo.ggmobile.utils.When;
import com.hb.views.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class InterestListsAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    private final LayoutInflater inflater;
    /**
     * Flat rows in display order, each header directly followed by the children of its group.
     */
    private List<InterestsJson> dataSet = new ArrayList<>();
    private final FragmentActivity activity;

    public InterestListsAdapter(FragmentActivity activity) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        final InterestsJson interest = dataSet.get(position);

        // type 1 is a section header, type 2 a read-only item
        if (When.isNull(convertView)) {
            holder = new ViewHolder();
            // Because getItemViewType returns the row type, the list only hands back a convertView
            // of the same type, so a header's holder, which has no subtitle or checkbox, is never
            // reused for an item.
            if (interest.getType() != 1) {
                convertView = inflater.inflate(R.layout.pedagogical_interest_list_item, parent, false);
                holder.setSubTitleView((TextView) convertView.findViewById(R.id.interest_item_subtitle));
                holder.setCheckBoxView((CheckBox)convertView.findViewById(R.id.checkBox));
            }
            else
                convertView = inflater.inflate(R.layout.pedagogical_interest_section_list_item, parent, false);
            holder.setTitleView((TextView) convertView.findViewById(R.id.interest_item_title));
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        holder.getTitleView().setText(interest.getDisplayName());
        if (interest.getType() == 1) {
            // Headers get a white background at alpha 230 out of 255, so they are slightly
            // see-through.
            convertView.setBackgroundColor(Color.WHITE);
            convertView.getBackground().setAlpha(230);
        }
        else {
            holder.getSubTitleView().setText(interest.getTranslatedSubtitle());
            final CheckBox checkBox = holder.getCheckBoxView();
            checkBox.post(new Runnable() {
                @Override
                public void run() {
                    checkBox.setChecked(interest.getSelectable());
                }
            });
            // Replaced on every bind so a recycled checkbox updates the interest it now shows, not
            // the one it showed before.
            checkBox.setOncheckListener(new CheckBox.OnCheckListener() {
                @Override
                public void onCheck(CheckBox checkBox, boolean checked) {
                    interest.setSelectable(checked);
                }
            });
            // Type 2 rows still display their saved state, but the checkbox cannot be toggled and
            // the row cannot be clicked.
            if (interest.getType() == 2) {
                checkBox.setEnabled(false);
                convertView.setClickable(false);
            }
        }

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        // Headers and read-only rows return null here and id 0 below, matching isEnabled, so only
        // type 0 rows act as selectable list items.
        return getItemViewType(position) == 0 ? dataSet.get(position) : null;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returns false because isEnabled differs from row to row.
        return false;
    }

    @Override
    public long getItemId(int position) {
        return getItemViewType(position) == 0 ? position : 0;
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }
    @Override
    public int getViewTypeCount() {
        // Row types must stay within 0 to 2, the range the list accepts when three view types are
        // declared.
        return 3; }
    @Override
    public int getItemViewType(int position) {
        return dataSet.get(position).getType();
    }
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    public void addItem(Interest i) {
        if (When.notNull(dataSet)) {
            final InterestsJson is = new InterestsJson();
            // Example: a non-editable group with three children adds four rows, a header with the
            // pro-only suffix and then three type 2 rows; an editable group adds a plain header
            // and its children with their types unchanged.
            if (!i.getEditable())
                is.setDisplayName(i.getName() + " " + activity.getResources().getString(R.string.pedagogical_pro_only));
            else
                is.setDisplayName(i.getName());
            is.setType(1);
            dataSet.add(is);
            for(InterestsJson im : i.getInterests()) {
                // Sets the type on the Interest's own InterestsJson objects rather than on copies.
                if (!i.getEditable())
                    im.setType(2);
                dataSet.add(im);
            }
            // One refresh for each group added.
            notifyDataSetChanged();
        }
    }

    public List<InterestsJson> getDataSet() { return dataSet; }

    private class ViewHolder {
        private TextView titleView;
        private TextView subTitleView;
        private CheckBox checkBoxView;

        public TextView getTitleView() { return titleView; }
        public void setTitleView(TextView v) { titleView = v; }
        public TextView getSubTitleView() { return subTitleView; }
        public void setSubTitleView(TextView v) { subTitleView = v; }
        public CheckBox getCheckBoxView() { return checkBoxView; }
        public void setCheckBoxView(CheckBox v) { checkBoxView = v; }
    }
}
