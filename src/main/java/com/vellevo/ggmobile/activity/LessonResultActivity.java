/*
 * Shows the outcome of a submitted lesson form, then polls the server until the next step's page
 * answers. onCreate reads the form type, the lesson and the server message from the intent. A
 * successful message starts spinning icons and requestNextDetail, whose GET replies come back to
 * onResponse or onErrorResponse. Errors and empty replies retry after two seconds, counted in
 * requestCount. When a reply arrives or the limit is passed, the icons turn to green checks and
 * the result button is shown. Pressing that button opens LessonActivity on the next step once its
 * ripple animation completes.
 */
package com.vellevo.ggmobile.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.api.API;
import com.vellevo.ggmobile.api.RequestBuilder;
import com.vellevo.ggmobile.api.json.MessageResponseJson;
import com.vellevo.ggmobile.lesson.DetailOptions;
import com.vellevo.ggmobile.module.Lesson;
import com.vellevo.ggmobile.module.LessonDetail;
import com.vellevo.ggmobile.utils.StoreHandler;
import com.vellevo.ggmobile.utils.When;

import roboguice.inject.InjectView;

public class LessonResultActivity extends BaseChildActivity implements View.OnClickListener, View.OnLongClickListener, Response.ErrorListener, Response.Listener<LessonDetail> {

    @InjectView(R.id.recommend_btn)
    private Button recommendBtn;

    @InjectView(R.id.result_btn)
    private Button resultBtn;

    @InjectView(R.id.result_sending_data)
    private TextView resultSendingIconView;

    @InjectView(R.id.result_message)
    private TextView resultMessageIconView;

    @InjectView(R.id.result_message_text)
    private TextView resultMessageTextView;

	protected Toolbar toolbar;

    /**
     * Counts the GETs sent so far. With the limit of 14 and the "<=" check, at most 15 requests go
     * out (counts 0 to 14) before polling gives up.
     */
    private int requestCount = 0;
    private static final int MAX_REQ_COUNT = 14;

    private Lesson lesson;
    private DetailOptions.Type formType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        // The extra is the ordinal of the submitted form's type, so it must match
        // DetailOptions.Type's declaration order. An out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        int order = getIntent().getExtras().getInt("submit-from");
        formType = DetailOptions.Type.values()[order];

        lesson = getIntent().getExtras().getParcelable("com.gymglsih.ggmobile.module.LESSON");
        MessageResponseJson response = getIntent().getExtras().getParcelable("com.vellevo.ggmobile.api.MESSAGE.RESPONSE");

        // Init view items
        resultMessageTextView.setText(response.getMessage());
        resultBtn = (Button) findViewById(R.id.result_btn);

        // Determine which button's text shall be shown depending on sent form
        resultBtn.setText(formType == DetailOptions.Type.LESSON ? DetailOptions.Type.CORRECTION.getTextResource()
                : DetailOptions.Type.VOCABULARY.getTextResource());

        resultBtn.setOnClickListener(this);
        resultBtn.setOnLongClickListener(this);
        recommendBtn = (Button) findViewById(R.id.recommend_btn);
        recommendBtn.setOnClickListener(this);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(R.string.result);
        
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");

        resultSendingIconView.setTypeface(font);
        resultMessageIconView.setTypeface(font);

        // Check request if has success or not to update UI
        if (response.isStatus()) {
            // A successful submit keeps both icons spinning while requestNextDetail polls. The
            // animations are cleared once polling ends.
            resultSendingIconView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
            resultMessageIconView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
            requestNextDetail();
        } else {
            // A failed submit shows red ban icons and starts no polling, so the result button
            // keeps the visibility the layout gives it.
            resultSendingIconView.setText(R.string.icon_ban);
            resultSendingIconView.setTextColor(getResources().getColor(R.color.icon_red));
            resultMessageIconView.setText(R.string.icon_ban);
            resultMessageIconView.setTextColor(getResources().getColor(R.color.icon_red));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.result_btn:
                // Build the detail options for the next step of the lesson
                DetailOptions.Builder builder = new DetailOptions.Builder(lesson.getHtmlHost());
                builder.setPostUrl(lesson.getPostUrl());

                // Picks the step after the submitted form: a lesson leads to its correction, a
                // correction to the vocabulary, and vocabulary stays on vocabulary.
                switch (formType) {
                    case LESSON:
                        builder.setDetailUrl(lesson.getCorrectionUrl());
                        builder.setType(DetailOptions.Type.CORRECTION);
                        break;
                    case CORRECTION:
                        builder.setDetailUrl(lesson.getVocabularyUrl());
                        builder.setType(DetailOptions.Type.VOCABULARY);
                        break;
                    case VOCABULARY:
                        builder.setDetailUrl(lesson.getVocabularyUrl());
                        builder.setType(DetailOptions.Type.VOCABULARY);
                        break;
                }

                Crashlytics.setString("lesson Id", lesson.getId());

                // Create intent
                final Intent intent = new Intent(this, LessonActivity.class);

                Bundle b = new Bundle();
                b.putParcelable("com.vellevo.ggmobile.lesson.OptWrapper", builder.build()); // OPT
                b.putParcelable("com.gymglsih.ggmobile.module.LESSON", lesson); // Lesson

                intent.putExtras(b);

                // Navigation waits for the ripple animation to complete. The listener then starts
                // LessonActivity and finishes this screen, so back does not return here.
                RippleView rippleView = (RippleView) findViewById(R.id.resultRippleView);
                rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        // Go to intent action
                        startActivity(intent);
                        finish();
                    }
                });
                break;
            case R.id.recommend_btn:
                StoreHandler.sendToMarket(this);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false so the long press is not reported as consumed.
        onClick(v);
        return false;
    }

    @Override
    public void onResponse(LessonDetail response) {
        // An empty reply counts as a failure and goes through the same delayed retry.
        if (When.notNull(response)) {
            resultSendingIconView.clearAnimation();
            resultMessageIconView.clearAnimation();
            resultSendingIconView.setText(R.string.icon_ok);
            resultMessageIconView.setText(R.string.icon_ok);
            resultSendingIconView.setTextColor(getResources().getColor(R.color.icon_green));
            resultMessageIconView.setTextColor(getResources().getColor(R.color.icon_green));
            resultBtn.setVisibility(View.VISIBLE);
        } else {
            onErrorResponse(null);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Waits 2000 ms before the next attempt. If all 15 requests fail, 15 delays of 2 s, 30 s
        // in all, pass before requestNextDetail reaches its give-up branch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestNextDetail();
            }
        }, 2000);
    }

    @SuppressLint("NewApi")
    private void requestNextDetail() {
        // A finishing activity stops the retry chain here, so no request or UI update follows.
        if (!isFinishing()) {
            if (requestCount <= MAX_REQ_COUNT) {
                requestCount++;
                RequestBuilder<LessonDetail> builder = new RequestBuilder<LessonDetail>(LessonDetail.class);
                builder.setUrl(getNextDetailUrl());
                builder.setErrorListener(this);
                builder.setResponseListener(this);
                API.getRequestQueue().add(builder.buildGET());
            } else {
                // After the limit the screen still shows success and the result button, so the
                // user can go on even though no detail reply arrived.
                resultSendingIconView.clearAnimation();
                resultMessageIconView.clearAnimation();
                resultSendingIconView.setText(R.string.icon_ok);
                resultMessageIconView.setText(R.string.icon_ok);
                resultSendingIconView.setTextColor(getResources().getColor(R.color.icon_green));
                resultMessageIconView.setTextColor(getResources().getColor(R.color.icon_green));
                resultBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    private String getNextDetailUrl() {
        // Joins host and path with no separator. A lesson form polls the correction page and the
        // other forms poll the vocabulary page, the same path onClick passes on for each form
        // type.
        StringBuilder url = new StringBuilder(lesson.getHtmlHost());
        url.append(formType == DetailOptions.Type.LESSON ? lesson.getCorrectionUrl() : lesson.getVocabularyUrl());
        return url.toString();
    }
}
