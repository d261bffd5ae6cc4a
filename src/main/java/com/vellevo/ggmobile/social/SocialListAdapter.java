/*
 * Supplies list rows for the recommend_options string array. The row at each position shows that
 * string and the icon at the same position in ICON_ARRAY.
 */
package com.vellevo.ggmobile.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.utils.When;

public class SocialListAdapter extends BaseAdapter {

  private final LayoutInflater inflater;
  private final String[] dataSet;
  /**
   * Icons are paired with recommend_options by position. ICON_ARRAY needs at least as many entries
   * as that string array, or getView throws ArrayIndexOutOfBoundsException.
   */
  private final int[] ICON_ARRAY = {R.drawable.ic_facebook, R.drawable.ic_twitter, R.drawable.ic_email, R.drawable.ic_sms, R.drawable.ic_copy};
  Context context;
  public SocialListAdapter(Context context) {
    this.context = context;
    inflater = LayoutInflater.from(context);
    // The array is read once, so getCount stays fixed for the life of the adapter.
    dataSet = context.getResources().getStringArray(R.array.recommend_options);
  }

  @Override
  public int getCount() {
    return dataSet.length;
  }

  @Override
  public Object getItem(int position) {
    return dataSet[position];
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A recycled row is reused as it is, and only a new row is inflated. Both the icon and the
    // text are set again below.
    if(When.isNull(convertView)) {
      convertView = inflater.inflate(R.layout.social_list_item, parent, false);
    }

    ImageView icon = (ImageView) convertView.findViewById(R.id.social_icon);
    icon.setImageDrawable(context.getResources().getDrawable(ICON_ARRAY[position]));
    TextView type = (TextView) convertView.findViewById(R.id.social_type);
    type.setText(dataSet[position]);
    return convertView;
  }

}
