/*
 * Lists workbook module categories in a pinned-section list, grammar first and then vocabulary,
 * each under a section title. The two loads are chained: onResume or pull to refresh sends the
 * grammar request, and its response sets firstResponseArrived and sends the vocabulary request.
 * That flag is how onRequestResponse and the retry in onRequestError tell which request answered
 * or failed. Tapping a category starts ModuleListActivity once the row's ripple animation
 * completes.
 */
package com.vellevo.ggmobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.andexert.library.RippleView;
import com.android.volley.VolleyError;
import com.google.inject.Inject;
import com.vellevo.ggmobile.VellevoConfig;
import com.vellevo.ggmobile.VellevoSettings;
import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.activity.ModuleListActivity;
import com.vellevo.ggmobile.adapter.ModuleCategoriesListAdapter;
import com.vellevo.ggmobile.api.API;
import com.vellevo.ggmobile.api.RequestBuilder;
import com.vellevo.ggmobile.module.ModuleCategory;
import com.vellevo.ggmobile.utils.DialogUtils;
import com.vellevo.ggmobile.utils.When;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.hb.views.PinnedSectionListView;

import java.util.List;

import roboguice.inject.InjectView;

public class ModuleCategoriesListFragment extends GenericVolleyFragment<List<ModuleCategory>> implements
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	@Inject
	private VellevoSettings settings;

	@Inject
	private VellevoConfig config;

	@InjectView(R.id.module_categories_list)
	private ListView listView;

	private ModuleCategoriesListAdapter adapter;

	/**
	 * False until the grammar response has been handled; the response and error callbacks use it
	 * to tell the two requests apart.
	 */
	private boolean firstResponseArrived = false;

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_module_categories;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		listView.setEmptyView(view.findViewById(R.id.lesson_list_progress));

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

		if (getHostActivity() != null && getHostActivity().getSupportActionBar() != null) {
			getHostActivity().getSupportActionBar().setTitle(R.string.grammar_and_vocabulary);
		}

		if (toolbar.findViewById(R.id.save) != null) {
			RelativeLayout removeActionBarView = (RelativeLayout) toolbar.findViewById(R.id.save).getParent();
			toolbar.removeViewInLayout(removeActionBarView);
		}

		if (toolbar.findViewById(R.id.account_logout) != null) {
			RelativeLayout removeActionBarView = (RelativeLayout) toolbar.findViewById(R.id.account_logout).getParent();
			toolbar.removeViewInLayout(removeActionBarView);
		}

		// Remove gradient shadow effect on pinned section list view
		((PinnedSectionListView) listView).setShadowVisible(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The header goes in before setAdapter and is not selectable; it occupies position 0,
		// which onItemClick treats as back.
		listView.addHeaderView(getModulesHeader(), null, false);
		listView.setAdapter(getListAdapter());
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Loads only if the adapter is empty, so resuming keeps both sections already added.
		if (getListAdapter().isEmpty()) {
			loadGrammarModules();
		}
	}

	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loadGrammarModules();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

		if (position == 0) {
			getHostActivity().onBackPressed();
		} else {
			Bundle bundle = new Bundle();
			// getItemAtPosition on the parent accounts for the header, so the position maps to the
			// right category.
			bundle.putParcelable("com.vellevo.ggmobile.module.ModuleCategory", (ModuleCategory) parent.getItemAtPosition(position));

			final Intent intent = new Intent(getActivity(), ModuleListActivity.class);
			intent.putExtras(bundle);

			// Each row view must be a RippleView; the activity starts only when its ripple
			// completes, not at the tap itself.
			RippleView rippleView = (RippleView) view;
			rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
				@Override
				public void onComplete(RippleView rippleView) {
					startActivity(intent);
				}
			});

		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// A long press behaves like a tap and is consumed, so no tap follows it.
		onItemClick(parent, view, position, id);
		return true;
	}

	@Override
	protected void onRequestResponse(List<ModuleCategory> response) {

		// If the first response has not yet arrived, it must be the response from grammar modules loading
		if (!firstResponseArrived) {
			// The section title is added before the grammar data, and the vocabulary request is
			// sent only after that, so its section lands below grammar.
			getListAdapter().addItem(getResources().getString(R.string.grammar_section), 1);
			getListAdapter().addDataSet(response);
			firstResponseArrived = true;
			loadVocabModules();

		} else { // If the first response has arrived, it must be the response from vocabulary modules loading
			getListAdapter().addItem(getResources().getString(R.string.vocabulary_section), 1);
			getListAdapter().addDataSet(response);
		}

	}

	@Override
	protected void onRequestError(VolleyError error) {

		// Retry sends the request that failed: vocabulary once grammar has arrived, else grammar.
		DialogUtils.networkError(getHostActivity(), new Runnable() {
			@Override
			public void run() {
				if (firstResponseArrived) {
					loadVocabModules();
				} else {
					loadGrammarModules();
				}
			}
		}, new Runnable() {
			@Override
			public void run() {
				// Back is only pressed if the fragment still has a host activity when the dialog
				// is answered.
				if (When.notNull(getHostActivity())) {
					getHostActivity().onBackPressed();
				}
			}
		});
	}

	private void loadGrammarModules() {
		// Both loaders share one listener and differ only in the workbook id read from config.
		API.getRequestQueue().add(RequestBuilder.buildModulesRequest(getRequestListener(), config.getWorkbookGrammar()));
	}

	private void loadVocabModules() {
		API.getRequestQueue().add(RequestBuilder.buildModulesRequest(getRequestListener(), config.getWorkbookVocab()));
	}

	private View getModulesHeader() {
		// Inflated with no parent, so no container's layout parameters are applied to the header's
		// root.
		return getHostActivity().getLayoutInflater().inflate(R.layout.module_categories_list_header, null);
	}

	private ModuleCategoriesListAdapter getListAdapter() {
		// Created once and reused across onActivityCreated, onResume and the response callbacks.
		if (When.isNull(adapter)) {
			adapter = new ModuleCategoriesListAdapter(getHostActivity());
		}

		return adapter;
	}
}
