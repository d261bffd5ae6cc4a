/*
 * Fetches the user's statistics on every resume and shows their general level, progression and
 * training figures through a StatsFromWrapper bound to the fragment's view. FAQ entries are
 * attached to that view once, when the activity is created. A failed request opens a network error
 * dialog that can retry the fetch or leave the screen.
 */
package com.vellevo.ggmobile.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.google.inject.Inject;
import com.vellevo.ggmobile.VellevoConfig;
import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.api.API;
import com.vellevo.ggmobile.api.RequestBuilder;
import com.vellevo.ggmobile.module.Stats;
import com.vellevo.ggmobile.stats.StatsFAQHandler;
import com.vellevo.ggmobile.stats.StatsFromWrapper;
import com.vellevo.ggmobile.utils.DialogUtils;
import com.vellevo.ggmobile.utils.When;

public class ScoreFragment extends GenericVolleyFragment<Stats> {
	@Inject
	private VellevoConfig config;
	/**
	 * Created in onActivityCreated from the root view, before onResume first requests data.
	 */
	private StatsFromWrapper formWrapper;

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_score;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//Remove save button and logout button
		Toolbar toolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
		if (getHostActivity() != null && getHostActivity().getSupportActionBar() != null) {
			getHostActivity().getSupportActionBar().setTitle(R.string.your_score);
		}
		if(toolbar.findViewById(R.id.save) != null) {
			RelativeLayout removeActionBarView = (RelativeLayout) toolbar.findViewById(R.id.save).getParent();
			toolbar.removeViewInLayout(removeActionBarView);
		}
		if(toolbar.findViewById(R.id.account_logout) != null) {
			RelativeLayout removeActionBarView = (RelativeLayout) toolbar.findViewById(R.id.account_logout).getParent();
			toolbar.removeViewInLayout(removeActionBarView);
		}
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needs getView(), which exists only after onViewCreated, so it is built here rather than
		// in a field.
		formWrapper = new StatsFromWrapper(getView());
		StatsFAQHandler faqHandler = new StatsFAQHandler(getHostActivity());
		faqHandler.addFAQtoViews(getView());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requests again on every resume, so the shown figures refresh each time the screen
		// returns.
		startStatsRequests();
	}

	@Override
	protected void onRequestResponse(Stats response) {
		// Progress always ends, but the views update only when the body is present and the
		// fragment is on screen, since the answer can arrive after it has left view.
		getFragmentProgressListener().onFinishProgress();
		if (When.notNull(response) && isVisible()) {
			formWrapper.updateLevelViews(response.getGeneral());
			formWrapper.updateProgressionViews(response.getProgression());
			formWrapper.updateTrainingViews(response.getTraining());
		}
	}

	@Override
	protected void onRequestError(VolleyError error) {
		if (When.notNull(getFragmentProgressListener())) {
			getFragmentProgressListener().onFinishProgress();
		}
		// The first Runnable retries, which starts the progress indicator again; the second leaves
		// the screen through the host's back handling when a host still exists.
		DialogUtils.networkError(getHostActivity(),
				new Runnable() {
					@Override
					public void run() {
						startStatsRequests();
					}
				},
				new Runnable() {
					@Override
					public void run() {
						if (When.notNull(getHostActivity())) {
							getHostActivity().onBackPressed();
						}
					}
				});
	}

	private void startStatsRequests() {
		RequestBuilder<Stats> requestBuilder = new RequestBuilder<>(Stats.class);
		requestBuilder.setUrl(config.getStatsURL());
		requestBuilder.setVolleyListener(getRequestListener());
		API.getRequestQueue().add(requestBuilder.buildGET());
		getFragmentProgressListener().onStartProgress();
	}
}
