package com.vellevo.ggmobile.fragment;

/**
 * Told by a fragment when its work starts and ends, so the host can show a busy indicator.
 */
public interface OnFragmentProgressListener {

    /**
     * Work started: show the indicator.
     */
    void onStartProgress();

    /**
     * Work ended: hide the indicator.
     */
    void onFinishProgress();
}
