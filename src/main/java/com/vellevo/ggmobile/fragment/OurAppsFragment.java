/*
 * Shows a grid of app entries, one per key in an ordered map, and sizes the grid so its height
 * fits all its rows. Each key is placed in an array at its enum ordinal and handed to AppsAdapter
 * along with this fragment. The fragment offers getAppString and getAppIcon, which turn a key into
 * string and drawable resources looked up by field name through reflection on R.
 */
package com.vellevo.ggmobile.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.adapter.AppsAdapter;
import com.vellevo.ggmobile.utils.When;

import java.util.LinkedHashMap;
import java.util.Map;

import roboguice.inject.InjectView;

public class OurAppsFragment extends GenericVellevoFragment {

	// Resources identification
	private enum App {GG, FTQ, WOM, VTFC}
	/**
	 * Builds the field name from app and type and reads its resource id from R.string; for app
	 * "gg" the field is "app_gg_" followed by type. A missing field yields an empty string.
	 */
	public String getAppString(String app, String type) {
		String res = "";
		try {
			res = getString(R.string.class.getField("app_" + app + "_" + type).getInt(null));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Reads the R.drawable field "app_<app>_ico"; a missing field throws NoSuchFieldException to
	 * the caller, while an access failure yields 0.
	 */
	public int getAppIcon(String app) throws NoSuchFieldException, IllegalAccessException {
		int icon = 0;
		try {
			icon = R.drawable.class.getField("app_" + app + "_ico").getInt(null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return icon;
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_our_apps;
	}

	@InjectView(R.id.apps_container)
	private GridView appsContainer;

	private AppsAdapter adapter;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if(getHostActivity() != null && getHostActivity().getSupportActionBar() != null) {
			getHostActivity().getSupportActionBar().setTitle(getString(R.string.our_apps_title));
		}

		// Fill the GridView with only the apps that are available for the current app
		LinkedHashMap<String, App> appsMap = new LinkedHashMap<String, App>();

		if ("_360cnGg".contains("lemonde")) {
			appsMap.put("gglemonde", App.GG);
			appsMap.put("ftqlemonde", App.FTQ);
		} else {
			appsMap.put("gg", App.GG);
			appsMap.put("ftq", App.FTQ);
			appsMap.put("wom", App.WOM);
			appsMap.put("vtfc", App.VTFC);
		}

		// Saving the positions is needed as we don't add item in a "sorted" mode
		String[] apps = new String[appsMap.size()];
		for(Map.Entry<String, App> entry: appsMap.entrySet()) {
			// Array slots follow enum order: "ftq" maps to FTQ, ordinal 1, so apps[1] = "ftq".
			apps[entry.getValue().ordinal()] = entry.getKey();
		}

		appsContainer.setAdapter(getListAdapter(apps));

		// set the height according to the children
		setGridViewHeightBasedOnChildren(appsContainer, 1);
	}

	/**
	 * Only the first call's array is used; later calls return the existing adapter.
	 */
	private AppsAdapter getListAdapter(String[] apps) {

		if (When.isNull(adapter)) {
			adapter = new AppsAdapter(getHostActivity(), apps, this);
		}

		return adapter;
	}

	public void setGridViewHeightBasedOnChildren(GridView gridView, int columns) {
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int items = listAdapter.getCount();
		// The first item's height, measured unconstrained, is used for every row.
		View listItem = listAdapter.getView(0, null, gridView);
		listItem.measure(0, 0);
		int totalHeight = listItem.getMeasuredHeight();

		// With one column and 4 items, the height is 4 times the item height; with one item it
		// stays one item height.
		if(items > columns) {
			int rows = items / columns;
			totalHeight *= rows;
		}

		ViewGroup.LayoutParams params = gridView.getLayoutParams();

		params.height = totalHeight;
		gridView.setLayoutParams(params);
	}
}
