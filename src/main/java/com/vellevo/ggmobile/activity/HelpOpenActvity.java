/*
 * Shows one help question and its answer, passed under the two FAQ keys. When the launching intent
 * has no extras it reads the saved state, which onSaveInstanceState writes under the same keys.
 * With neither, it shows a toast and finishes.
 */
package com.vellevo.ggmobile.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.utils.When;

public class HelpOpenActvity extends BaseDialogActivity {

    public static final String KEY_FAQ_ANSWER = "com.vellevo.HELP.FAQ_A";
    public static final String KEY_FAQ_QUESTION = "com.vellevo.HELP.FAQ_Q";

    private String question, answer;
    protected Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_open);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.help);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        // The saved state is used only when the intent has no extras; otherwise the intent's
        // values win on recreation.
        if (When.isNull(extras) && When.notNull(savedInstanceState)) {
            extras = savedInstanceState;
        }

        if (When.notNull(extras)) {
            question = extras.getString(KEY_FAQ_QUESTION);
            answer = extras.getString(KEY_FAQ_ANSWER);

            // getView is expected to return these text views from activity_help_open.
            TextView t = (TextView) getView(R.id.help_open_question);
            t.setText(question);
            t = (TextView) getView(R.id.help_open_answer);
            t.setText(answer);
        } else {
            shortToast("Sorry! Internal Error!");
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The values are saved under the intent keys, so the fallback in onCreate reads them
        // without any change.
        outState.putString(KEY_FAQ_QUESTION, question);
        outState.putString(KEY_FAQ_ANSWER, answer);
        super.onSaveInstanceState(outState);
    }

}
