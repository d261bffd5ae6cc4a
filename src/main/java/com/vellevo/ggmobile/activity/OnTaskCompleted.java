package com.vellevo.ggmobile.activity;

/**
 * used to notify that the pdf has been downloaded
 */
interface OnTaskCompleted {

    /**
     * Called when the PDF should be in the cache directory. The implementation still checks that
     * the file exists.
     */
    void onTaskCompleted();
}
