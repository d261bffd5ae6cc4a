/*
 * Waits while the server prepares the user's lesson by polling the home request, then opens
 * MainActivity with the lesson. verify builds and queues the request. An error, or a response that
 * fails isResponseValid, schedules another verify five seconds later through delayVerify. A
 * separate timer, started by the first verify, calls abort after the timeout and shows an error
 * dialog. Each answer moves the progress bar forward by 20. onPause cancels an undelivered request
 * so that onResume can start again, and the flush flag is set when state is saved and cleared on
 * success.
 */
package com.vellevo.ggmobile.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.inject.Inject;
import com.vellevo.ggmobile.VellevoSettings;
import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.api.API;
import com.vellevo.ggmobile.api.RequestBuilder;
import com.vellevo.ggmobile.api.VolleyGsonRequest;
import com.vellevo.ggmobile.fragment.dialog.ErrorDialogFragment;
import com.vellevo.ggmobile.module.Lesson;
import com.vellevo.ggmobile.utils.DialogUtils;
import com.vellevo.ggmobile.utils.When;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_building_lesson)
public class BuildingLessonActivity extends BaseDialogActivity implements Response.ErrorListener, Response.Listener<Lesson> {

    @Inject
    private VellevoSettings settings;

    @InjectView(R.id.building_progress)
    private ProgressBar progressView;

    /**
     * Volley retries each request up to this many times inside one verify, on top of the
     * five-second polling.
     */
    private static final int MAXIMUM_RETRY_ATTEMPTS = 5;

    /**
     * Percentage shown on the bar. It starts at 0 and rises by 20 per answer, up to 100.
     */
    private int progress = 0;
    private Handler mRequestHandler, mTimerHandler;
    private Runnable mRequestRunnable, mTimerRunnable;
    private VolleyGsonRequest<Lesson> verifyRequest;

    /**
     * The timer ticks every TIME_STEP and aborts once its total passes TIMEOUT: 40000 is not
     * greater than 40000, so abort runs on the ninth tick, at 45000, about 45 seconds after the
     * first verify. TIMEOUT is also the per-attempt timeout of each request.
     */
    private final long TIME_STEP = 5000;
    private final long TIMEOUT = 40000;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressView.setMax(100);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator animation = ObjectAnimator.ofInt(progressView, "progress", progress);
            animation.setDuration(500);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        } else {
            progressView.setProgress(progress);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Verification starts while no request has been built, and again when onPause cancelled
        // the one in flight (a cancelled request answers nothing, so no retry would follow).
        if (When.isNull(verifyRequest) || verifyRequest.isCanceled()) {
            verify();
        }
    }

    @Override
    public void onBackPressed() {
        stopRequest();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        stopRequest();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        removeHandlersCallbacks();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The flag stays set unless a valid lesson arrives later, where onResponse clears it.
        settings.setFlushData(true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResponse(Lesson response) {
        // Progress moves on with every answer, valid or not, so it can reach 100 before the lesson
        // is ready.
        updateProgress();
        if (isResponseValid(response)) {
            settings.setFullLessonResponse(true);
            removeHandlersCallbacks();

            Intent notify = new Intent();
            // Sends the login action to any registered receivers before the lesson screen opens.
            notify.setAction("com.gymglsih.action.LOGIN");
            sendBroadcast(notify);

            progressView.setProgress(100);
            settings.setFlushData(false);

            Intent lessonIntent = new Intent(this, MainActivity.class);
            lessonIntent.putExtra("com.gymglsih.ggmobile.module.LESSON", response);
            // With NEW_TASK and CLEAR_TOP plus finish(), the lesson screen replaces this one
            // rather than stacking on it.
            lessonIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(lessonIntent);
            finish();
        } else {
            delayVerify();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed request is retried like an invalid response, until the timeout timer aborts.
        delayVerify();
    }

    /**
     * Each call replaces the stored handler and runnable, so removeHandlersCallbacks can cancel
     * only the most recently scheduled retry.
     */
    private void delayVerify() {
        mRequestRunnable = new Runnable() {

            @Override
            public void run() {
                verify();
            }
        };

        mRequestHandler = new Handler();
        mRequestHandler.postDelayed(mRequestRunnable, 5000);
    }

    private void verify(){
        // Without a saved login no request is made, and confirming the dialog closes this screen.
        if (When.isNull(settings.getLogin())) {
            if (!isFinishing()) {
                DialogUtils.confirm(BuildingLessonActivity.this,
                        getString(R.string.alert),
                        getString(R.string.simple_notify_error),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
            }
        } else {
            verifyRequest = RequestBuilder.buildHomeRequest(this, this);
            // The timer starts only once, since mTimerHandler stays non-null afterwards; retries
            // and resumes therefore keep counting from the first verify.
            if (When.isNull(mTimerHandler)) {
                initTimeoutTimer();
            }
            // Each attempt waits up to 40000 ms, with a backoff multiplier of 1, so the wait does
            // not grow between Volley's retries.
            verifyRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TIMEOUT, MAXIMUM_RETRY_ATTEMPTS, 1f));
            API.getRequestQueue().add(verifyRequest);
        }
    }

    private boolean isResponseValid(Lesson response) {
        // Only a null response or a null status is rejected, and any non-null status counts as
        // ready.
        return When.notNull(response) && When.notNull(response.getStatus());
    }

    @SuppressLint("NewApi")
    private void updateProgress() {
        // After five answers progress is 100 and stays there; later answers replay the animation
        // at the same value.
        if (progress < 100) {
            progress += 20;

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator animation = ObjectAnimator.ofInt(progressView, "progress", progress);
            animation.setDuration(2500);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        } else {
            progressView.setProgress(progress);
        }
    }

    private void stopRequest() {
        if (When.notNull(verifyRequest)) {
            // A request that has already delivered is left alone. A cancelled one delivers
            // nothing, which is why onResume checks isCanceled.
            if (verifyRequest.hasHadResponseDelivered() == false) { 
                verifyRequest.cancel();
            }
        }
    }

    private void removeHandlersCallbacks() {
        if (When.notNull(mRequestHandler) && When.notNull(mRequestRunnable)) {
            mRequestHandler.removeCallbacks(mRequestRunnable);
        }

        if (When.notNull(mTimerHandler) && When.notNull(mTimerRunnable)) {
            mTimerHandler.removeCallbacks(mTimerRunnable);
        }
    }

    /**
     * Runs from the timeout timer and stops both pending callbacks and the request before showing
     * the error.
     */
    public void abort() {
        removeHandlersCallbacks();
        stopRequest();
        // Cancel all the Request of QUEUE
        API.getRequestQueue().cancelAll(verifyRequest);
        if (!isFinishing()) {
            FragmentManager fragmentManager = getFragmentManager();
            // The timer also runs while the screen is in the background, where a plain show would
            // throw; the dialog is then shown when the user comes back.
            fragmentManager.beginTransaction().add(ErrorDialogFragment.newInstance(), "errorDialogFragment").commitAllowingStateLoss();
        }
    }

    private void initTimeoutTimer() {
        mTimerRunnable = new Runnable() {

            // Each timer runnable keeps its own running total, starting from zero.
            private long timer = 0;

            @Override
            public void run() {
                timer += TIME_STEP;
                if (timer > TIMEOUT) {
                    abort();
                } else {
                    mTimerHandler.postDelayed(this, TIME_STEP);
                }
            }
        };

        mTimerHandler = new Handler();
        mTimerHandler.postDelayed(mTimerRunnable, TIME_STEP);
    }
}
