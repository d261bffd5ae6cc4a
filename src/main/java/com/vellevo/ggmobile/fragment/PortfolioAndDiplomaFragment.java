/*
 * Fetches a single Diploma object on every resume and shows it in two ways: it enables the
 * portfolio button when the portfolio is non-empty, and it lists the certificates in a ListView
 * whose height is stretched to fit all its rows. The button opens PdfActivity with the portfolio
 * PDF URL under the "diploma_url" extra. A null response is handled as an error, which ends
 * progress and shows a network dialog offering retry or leaving.
 */
package com.vellevo.ggmobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.inject.Inject;
import com.vellevo.ggmobile.VellevoConfig;
import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.activity.PdfActivity;
import com.vellevo.ggmobile.adapter.DiplomaAdapter;
import com.vellevo.ggmobile.api.API;
import com.vellevo.ggmobile.api.RequestBuilder;
import com.vellevo.ggmobile.module.Diploma;
import com.vellevo.ggmobile.utils.DialogUtils;
import com.vellevo.ggmobile.utils.When;

public class PortfolioAndDiplomaFragment extends GenericVolleyFragment<Diploma> {

	@Inject
	private VellevoConfig config;
	private Button portfolioButton;
	private Diploma diploma;
	private ListView listView;

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_portfolio_and_diploma;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (getHostActivity() != null
				&& getHostActivity().getSupportActionBar() != null) {
			getHostActivity().getSupportActionBar().setTitle(
					getString(R.string.portfolio_and_diploma_title));
		}

		portfolioButton = (Button) view.findViewById(R.id.portfolio_btn);
		// The click reads the diploma stored by onRequestResponse.
		portfolioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PdfActivity.class);
				Bundle bundle = new Bundle();

				bundle.putString("diploma_url", diploma.getPortfolio()
						.getPdfUrl());
				intent.putExtras(bundle);
				getHostActivity().startActivity(intent);
			}
		});

		listView = (ListView) view.findViewById(R.id.listView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so each return to the fragment refetches and installs a new
		// adapter.
		requestDiplomas();
	}

	public void requestDiplomas() {
		RequestBuilder<Diploma> rBuilder = new RequestBuilder<Diploma>(
				Diploma.class);
		rBuilder.setUrl(config.getPortfolioAndDiploma());
		rBuilder.setVolleyListener(getRequestListener());
		API.getRequestQueue().add(rBuilder.buildGET());
		getFragmentProgressListener().onStartProgress();
	}

	@Override
	protected void onRequestResponse(Diploma response) {
		getFragmentProgressListener().onFinishProgress();
		if (When.notNull(response)) {
			Log.d("request", "succes");
			diploma = response;

			// The button is only ever enabled here; a later response with an empty portfolio does
			// not disable it again.
			if (!diploma.getPortfolio().isEmpty()) {
				portfolioButton.setEnabled(true);
				portfolioButton.setTextColor(getResources().getColor(
						R.color.tw__blue_pressed));
			}
			listView.setAdapter(new DiplomaAdapter(getActivity(), diploma
					.getCertificates()));
			// Must follow setAdapter, since the height is computed from the adapter that was just
			// set.
			setListViewHeightBasedOnChildren(listView);
		} else {
			onRequestError(null);
		}
	}

	@Override
	protected void onRequestError(VolleyError error) {

		if (When.notNull(getFragmentProgressListener())) {
			getFragmentProgressListener().onFinishProgress();
		}

		DialogUtils.networkError(getHostActivity(), new Runnable() {

			@Override
			public void run() {
				requestDiplomas();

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

	/**
	 * Sets the list's height to the sum of its rows' measured heights plus dividers, so every row
	 * is laid out at once and the list does not scroll within itself.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		DiplomaAdapter listAdapter = (DiplomaAdapter) listView.getAdapter();

		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		View view = null;
		// Rows may be at most as wide as the list currently is; before the list has been laid out,
		// this width is 0.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				View.MeasureSpec.AT_MOST);

		for (int i = 0; i < listAdapter.getCount(); i++) {
			// The previous row view is passed back as the convert view for the next measurement.
			view = listAdapter.getView(i, view, listView);
			if (i == 0) {
				view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// An UNSPECIFIED height lets each row report its full natural height.
			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// One divider sits between each pair of rows: 3 rows of 100 px with a 2 px divider give
		// 300 + 2 × 2 = 304; with no rows, max keeps the divider count at 0 instead of -1.
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
}
