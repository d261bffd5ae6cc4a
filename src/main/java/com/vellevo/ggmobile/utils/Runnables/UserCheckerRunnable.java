package com.vellevo.ggmobile.utils.Runnables;

import android.os.Handler;

import com.vellevo.ggmobile.utils.UserCheckerUtils;

/**
 * Basic Runnable class to be used while the request is being executed.
 * A Handler to receive the task is mandatory to call callOnSuccess method (abstract), method will
 * be executed just if the task is successfully finished
 */
public abstract class UserCheckerRunnable implements Runnable {

    /**
     * Polled by the posting Handler's thread; callOnSuccess runs there as well.
     */
    Handler mHandler;

    public UserCheckerRunnable(Handler pHandler) {
        mHandler = pHandler;
    }

    @Override
    public void run() {
        if (UserCheckerUtils.getRequestStatus() != UserCheckerUtils.RequestStatus.FINISHED) {
            // Request still running: poll again in 500 ms.
            mHandler.postDelayed(this, 500);
        }
        else {
            // One last step : if the query was successful but returned no row
            if (UserCheckerUtils.getRequestCounter() < 1) {
                // Finished but the counter is below 1: keep polling every 200 ms.
                mHandler.postDelayed(this, 200);
            }
            else {
                callOnSuccess();
                // This branch posts nothing, so polling ends once callOnSuccess has run.
                mHandler.removeCallbacks(this);
            }
        }
    };

    /**
     * Method called when the task is successfully finished
     */
    public abstract void callOnSuccess();
}
