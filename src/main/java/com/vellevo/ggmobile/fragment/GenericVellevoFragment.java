/*
 * Base for the app's fragments: subclasses name a layout through getLayoutResource and the final
 * onCreateView inflates it. A progress listener, set from outside, is told to finish whenever the
 * fragment pauses, and helpers give the host activity and whether it can still be touched.
 */
package com.vellevo.ggmobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellevo.ggmobile.activity.BaseActivity;
import com.vellevo.ggmobile.utils.When;

import roboguice.fragment.RoboFragment;

/**
 * The base fragment. Exposes useful utility methods.
 */
public abstract class GenericVellevoFragment extends RoboFragment {

    // ---------------------------------
    // Constants
    // ---------------------------------

    /**
     * Placeholder listener, which does nothing.
     */
    private static final OnFragmentProgressListener ON_FRAGMENT_PROGRESS_LISTENER = new OnFragmentProgressListener() {

        @Override
        public void onStartProgress() {
        }

        @Override
        public void onFinishProgress() {
        }
    };

    // ---------------------------------
    // Attributes
    // ---------------------------------

    private OnFragmentProgressListener fragmentProgressListener;

    // ---------------------------------
    // Constructor
    // ---------------------------------

    public GenericVellevoFragment() {
        // An empty arguments bundle and the no-op listener are set up front, so getArguments and
        // getFragmentProgressListener return non-null until something replaces them.
        setArguments(new Bundle());
        fragmentProgressListener = ON_FRAGMENT_PROGRESS_LISTENER;
    }

    // ---------------------------------
    // Lifecycle
    // ---------------------------------

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (When.notNull(container)) {
            // Views already in the container are removed before inflating; the layout is returned
            // unattached, as onCreateView requires.
            container.removeAllViews();
        }

        return inflater.inflate(getLayoutResource(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause ends any progress indicator this fragment started.
        getFragmentProgressListener().onFinishProgress();
    }

    // ---------------------------------
    // Getters and setters
    // ---------------------------------

    /**
     * @return The host activity, if it exists.
     */
    protected BaseActivity getHostActivity() {
        // Casts to BaseActivity, so a host of another type throws ClassCastException; returns null
        // when there is no activity.
        return ((BaseActivity) getActivity());
    }

    /**
     * @return True if the activity is a valid state.
     */
    protected boolean isLegalState() {
        // True only with a non-null activity; the second part is false only when the fragment is
        // removing, detached and visible at once.
        return When.notNull(getActivity()) && (!isRemoving() || !isDetached() || !isVisible());
    }

    protected abstract int getLayoutResource();

    protected OnFragmentProgressListener getFragmentProgressListener() {
        return fragmentProgressListener;
    }

    public void setFragmentProgressListener(OnFragmentProgressListener fragmentProgressListener) {
        this.fragmentProgressListener = fragmentProgressListener;
    }
}
