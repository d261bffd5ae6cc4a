/*
 * Shows a list of interests, lets the user toggle each row, and posts the toggled states back to
 * the server. The list is loaded through the inherited request listener: onResume fetches only
 * while the adapter is empty, and onRequestResponse appends each returned item to the lazily
 * created adapter. onItemClick flips both the row's checkbox and the selectable flag of the
 * matching data item, and that data set later becomes the POST parameters. The save button is
 * placed in the activity toolbar, and a single cached listener reports the POST outcome as a
 * toast, while onDestroy cancels any POST already started.
 */
package com.vellevo.ggmobile.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.gc.materialdesign.views.CheckBox;
import com.google.inject.Inject;
import com.vellevo.ggmobile.VellevoConfig;
import com.vellevo.ggmobile.VellevoSettings;
import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.adapter.InterestListsAdapter;
import com.vellevo.ggmobile.api.API;
import com.vellevo.ggmobile.api.RequestBuilder;
import com.vellevo.ggmobile.api.VolleyGsonRequest;
import com.vellevo.ggmobile.api.VolleyListener;
import com.vellevo.ggmobile.api.json.InterestsJson;
import com.vellevo.ggmobile.api.json.ResponseJson;
import com.vellevo.ggmobile.module.Interest;
import com.vellevo.ggmobile.utils.DialogUtils;
import com.vellevo.ggmobile.utils.When;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.hb.views.PinnedSectionListView;

import java.util.List;

import roboguice.inject.InjectView;

public class PedagogicalInterestsFragment extends GenericVolleyFragment<List<Interest>> implements
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, View.OnClickListener {

	@InjectView(R.id.module_categories_list)
	private ListView listView;
	private VolleyListener<ResponseJson> postRequestListener;
	private VolleyGsonRequest<ResponseJson> postInterestsRequest;
	private InterestListsAdapter adapter;
	@Inject
	private VellevoSettings settings;
	@Inject
	private VellevoConfig config;

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_module_categories;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The progress view is the list's empty view, so it stays visible until the first item is
		// added to the adapter.
		listView.setEmptyView(view.findViewById(R.id.lesson_list_progress));
		((PinnedSectionListView) listView).setShadowVisible(false);

		// action bar
		final RelativeLayout customView = (RelativeLayout) getActivity()
				.getLayoutInflater().inflate(
						R.layout.pedagogical_interests_action_bar, null);
		Button btnSave = (Button) customView.findViewById(R.id.save);
		btnSave.setOnClickListener(this);
		// listView intro
		listView.addHeaderView(getIntro(), null, false);
		listView.setAdapter(getListAdapter());
		listView.setOnItemClickListener(this);

		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

		// Any layout holding a logout view is removed from the toolbar first, so this fragment's
		// save bar takes its place.
		if (toolbar.findViewById(R.id.account_logout) != null) {
			RelativeLayout removeActionBarView = (RelativeLayout) toolbar.findViewById(
					R.id.account_logout).getParent();
			toolbar.removeViewInLayout(removeActionBarView);
		}
		toolbar.addView(customView);

		if (getHostActivity() != null
				&& getHostActivity().getSupportActionBar() != null) {
			getHostActivity().getSupportActionBar().setTitle(
					R.string.pedagogical_interests);
		}
	}

	@Override
	public void onDestroy() {
		// Only a POST that was actually started is cancelled; clearing the listener makes the next
		// getPostRequestListener call build a fresh one.
		if (When.notNull(postInterestsRequest)) {
			postInterestsRequest.cancel();
			postRequestListener = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		// onRequestResponse appends rather than replaces, so loading only while the adapter is
		// empty avoids duplicate rows on each resume.
		if (getListAdapter().isEmpty()) {
			loadPedagogicalInterests();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loadPedagogicalInterests();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Position 0 is the header; for rows, a tap at position 3 maps to data-set index 2.
		if (position == 0)
			getHostActivity().onBackPressed();
		else {
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
			// The checkbox is toggled from its current view state, and the data flag below is
			// toggled separately, so the two stay in step only while each tap flips both.
			checkBox.setChecked(!checkBox.isCheck());

			InterestsJson interest = getListAdapter().getDataSet()
					.get(position - 1);
			// attachParams reads this flag when the user saves.
			interest.setSelectable(!interest.getSelectable());
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.save) {
			startPostInterestsRequest();
		}
	}

	// ************************************************************************
	// * API
	// ************************************************************************

	private void startPostInterestsRequest() {
		RequestBuilder<ResponseJson> rBuilder = new RequestBuilder<ResponseJson>(
				ResponseJson.class);
		rBuilder.setUrl(config.setPedagogicalInterests());
		rBuilder.setVolleyListener(getPostRequestListener());
		// Kept in a field so onDestroy can cancel it; parameters are attached after building but
		// before the request is queued.
		postInterestsRequest = rBuilder.buildPOSTwithKey();
		attachParams(postInterestsRequest);
		API.getRequestQueue().add(postInterestsRequest);
		getFragmentProgressListener().onStartProgress();
	}

	private void attachParams(
			VolleyGsonRequest<ResponseJson> postInterestsRequest) {
		List<InterestsJson> dataSet = getListAdapter().getDataSet();
		for (InterestsJson interest : dataSet) {
			// Only items of type 0 become parameters, keyed by id with "1" for selected and "0"
			// otherwise, so a selected item with id "7" sends 7=1.
			if (interest.getType() == 0) {
				postInterestsRequest
						.addParam(interest.getId(),
								interest.getSelectable() ? "1" : "0");
			}
		}
	}

	private VolleyListener<ResponseJson> getPostRequestListener() {
		// Built once and reused for every save until onDestroy clears it.
		if (When.isNull(postRequestListener)) {
			postRequestListener = new VolleyListener<ResponseJson>() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (When.notNull(getFragmentProgressListener())) {
						getFragmentProgressListener().onFinishProgress();
					}
					if (getHostActivity() != null)
						getHostActivity().shortToast(R.string.pedagogical_error);
				}

				@Override
				public void onResponse(ResponseJson response) {

					if (When.notNull(getFragmentProgressListener())) {
						getFragmentProgressListener().onFinishProgress();
					}

					if (When.notNull(response)) {
						// Only a status of 200 counts as success; a null response shows no toast,
						// though progress has already been finished above.
						if (response.getStatus() == 200) {
							if (getHostActivity() != null)
								getHostActivity().shortToast(
										R.string.pedagogical_success);
						} else {
							if (getHostActivity() != null)
								getHostActivity().shortToast(
										R.string.pedagogical_error);
						}
					}
				}
			};
		}
		return postRequestListener;
	}

	@Override
	protected void onRequestResponse(List<Interest> interests) {
		if (When.notNull(getFragmentProgressListener())) {
			getFragmentProgressListener().onFinishProgress();
		}

		// Items are appended to whatever the adapter already holds.
		for (Interest interest : interests) {
			getListAdapter().addItem(interest);
		}
	}

	@Override
	protected void onRequestError(VolleyError error) {

		if (When.notNull(getFragmentProgressListener())) {
			getFragmentProgressListener().onFinishProgress();
		}

		// The first runnable retries the load and the second leaves the screen, the latter only if
		// the host activity still exists.
		DialogUtils.networkError(getHostActivity(), new Runnable() {

			@Override
			public void run() {
				loadPedagogicalInterests();
			}
		}, new Runnable() {

			@Override
			public void run() {
				if (When.notNull(getHostActivity())) {
					getHostActivity().onBackPressed();
				}
			}
		});
	}

	private void loadPedagogicalInterests() {
		API.getRequestQueue().add(
				RequestBuilder.buildInterestsRequest(getRequestListener()));
		getFragmentProgressListener().onStartProgress();
	}

	// ************************************************************************
	// * HELPERS
	// ************************************************************************

	private View getIntro() {
		return getHostActivity().getLayoutInflater().inflate(
				R.layout.pedagogical_interest_header, null);
	}

	/**
	 * Created lazily so onViewCreated, onResume and every callback share the same adapter
	 * instance.
	 */
	private InterestListsAdapter getListAdapter() {
		if (When.isNull(adapter)) {
			adapter = new InterestListsAdapter(getHostActivity());
		}

		return adapter;
	}

}
