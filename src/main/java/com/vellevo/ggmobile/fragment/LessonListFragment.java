/*
 * Shows previous lessons in a grid, loaded through Volley when online and from LessonSaver's cache
 * when offline. Each response becomes the grid's data set and is saved back to that cache.
 * Stopping a scroll near the end of the grid asks for a larger count of lessons. A flag shared by
 * the scroll listener, the callbacks and onResume stops the listener from sending another paging
 * request while one is pending. Tapping a lesson opens it in SelectedLessonFragment on the back
 * stack.
 */
package com.vellevo.ggmobile.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.google.inject.Inject;
import com.vellevo.ggmobile.VellevoSettings;
import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.adapter.LessonListAdapter;
import com.vellevo.ggmobile.api.API;
import com.vellevo.ggmobile.api.RequestBuilder;
import com.vellevo.ggmobile.lesson.LessonSaver;
import com.vellevo.ggmobile.module.Lesson;
import com.vellevo.ggmobile.utils.DialogUtils;
import com.vellevo.ggmobile.utils.NetworkUtils;
import com.vellevo.ggmobile.utils.When;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

import roboguice.inject.InjectView;

public class LessonListFragment extends GenericVolleyFragment<List<Lesson>> implements PullToRefreshBase.OnRefreshListener<GridView>,
		AdapterView.OnItemClickListener {

	@Inject
	private VellevoSettings settings;

	@InjectView(R.id.previousLessonsView)
	private GridView mGridView;

	private LessonListAdapter adapter;

	/**
	 * How many lessons the next paging request asks for; set to 20 in onActivityCreated and raised
	 * by 15 each time the user stops near the end of the grid.
	 */
	private int mItemCount;

	/**
	 * True while a paging request is queued; it blocks further paging and idle redraws, and is
	 * cleared by a response, an error or onResume.
	 */
	private boolean mThreadIsRunning;

	private static int LOADER_THRESHOLD = 4;


	@Override
	protected int getLayoutResource() {
		return R.layout.previous_lessons_v2;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		mGridView.setEmptyView(view.findViewById(R.id.lesson_list_progress));

        // The host activity's layout must contain this toolbar, since it is used below without a
        // null check.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

		if (getHostActivity() != null && getHostActivity().getSupportActionBar() != null) {
			getHostActivity().getSupportActionBar().setTitle(R.string.previous_lessons);
		}

		// When present in the shared toolbar, the save and logout buttons are removed together
		// with their RelativeLayout parents, so they do not show on this screen.
		if (toolbar.findViewById(R.id.save) != null) {
			RelativeLayout removeActionBarView = (RelativeLayout) toolbar.findViewById(R.id.save).getParent();
			toolbar.removeViewInLayout(removeActionBarView);
		}

		if (toolbar.findViewById(R.id.account_logout) != null) {
			RelativeLayout removeActionBarView = (RelativeLayout) toolbar.findViewById(R.id.account_logout).getParent();
			toolbar.removeViewInLayout(removeActionBarView);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mItemCount = 20;
		mGridView.setAdapter(getListAdapter());
		mGridView.setOnItemClickListener(this);

		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private float mLastVisibleItem;
			private float mLimit;

			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Example: with 20 items loaded, first visible 14 and 3 visible, the last visible
				// position is 17, which exceeds 20 − 4 = 16, so stopping here pages.
				if (mLastVisibleItem > mLimit - LOADER_THRESHOLD
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !mThreadIsRunning) {
					// If fewer lessons came back than were asked for (say 35 asked, 28 loaded),
					// the count is clamped to 28 and no request is sent; the next qualifying stop
					// then asks for 43.
					if (mItemCount > mLimit) {
						mItemCount = (int) mLimit;
					} else {
						mItemCount += 15;

						// run() is called directly, so the request is queued synchronously on this
						// thread before the flag is set below.
						new Runnable() {
							public void run() {
								loadExtraLessons(mItemCount);
							}
						}.run();
						// Offline nothing was queued, so the flag stays clear for the next stop.
						mThreadIsRunning = NetworkUtils.hasNetworkConnection(getHostActivity().getApplicationContext());
					}
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& !mThreadIsRunning) {
					mGridView.invalidateViews();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
			                     int visibleItemCount, int totalItemCount) {
				mLastVisibleItem = firstVisibleItem + visibleItemCount;
				mLimit = totalItemCount;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared on every resume, so paging starts unblocked whatever happened while paused.
		mThreadIsRunning = false;

		// Loads only when the grid is empty, so returning from a lesson keeps the list already
		// shown.
		if (getListAdapter().isEmpty()) {
			loadLessons();
		}
	}

	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		loadLessons();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 acts as a back action instead of opening a lesson.
		if (position == 0) {
			getHostActivity().onBackPressed();
		} else {
			SelectedLessonFragment newFragment = new SelectedLessonFragment();
			// SelectedLessonFragment must read these exact key strings; the boolean marks the
			// lesson as a previous one.
			newFragment.getArguments().putParcelable("com.gymglsih.ggmobile.module.LESSON", (Lesson) getListAdapter().getItem(position));
			newFragment.getArguments().putBoolean("com.gygmlish.ggmobile.LESSON.IS_PREVIOUS", true);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.main_fragment_host, newFragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	@Override
	protected void onRequestResponse(List<Lesson> response) {
		// The response becomes the grid's data set and the cells are redrawn; clearing the flag
		// allows the next page to be requested.
		getListAdapter().setDataSet(response);
		mGridView.invalidateViews();
		mThreadIsRunning = false;

		// Save previous lessons
		LessonSaver.savePreviousLessons(getHostActivity().getApplicationContext(), response);
	}

	@Override
	protected void onRequestError(VolleyError error) {
		// Clearing the flag lets paging run again; retry reloads the whole list and the other
		// choice goes back.
		mThreadIsRunning = false;

		DialogUtils.networkError(getHostActivity(), new Runnable() {
			@Override
			public void run() {
				loadLessons();
			}
		}, new Runnable() {
			@Override
			public void run() {
				getHostActivity().onBackPressed();
			}
		});
	}

	private void loadLessons() {

		// Check the network
		if (!NetworkUtils.hasNetworkConnection(getHostActivity().getApplicationContext())) {
			// Previous lessons are available in the cache
			if (LessonSaver.isPreviousLesson(getHostActivity().getApplicationContext())) {
				// Let's display them...
				List<Lesson> lessons = LessonSaver.readPreviousLessons(getHostActivity().getApplicationContext());
				getListAdapter().setDataSet(lessons);
			}
			// Nothing in the cache
			else {
				// Let's display the network error
				DialogUtils.networkError(getHostActivity(), new Runnable() {
					@Override
					public void run() {
						loadLessons();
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
		} else {
			API.getRequestQueue().add(RequestBuilder.buildPreviousLessonsRequest(getRequestListener()));
		}
	}

	public void loadExtraLessons(int pNumberOfLessons) {
		// Offline, nothing is queued, and the scroll listener leaves its flag clear.
		if (NetworkUtils.hasNetworkConnection(getHostActivity().getApplicationContext())) {
			API.getRequestQueue().add(RequestBuilder.buildPreviousLessonsInfiniteRequest(getRequestListener(), pNumberOfLessons));
		}
	}

	private LessonListAdapter getListAdapter() {
		if (When.isNull(adapter)) {
			adapter = new LessonListAdapter(getHostActivity());
		}

		return adapter;
	}
}
