/*
 * Shows the privacy policy and hands back the gender, first name, last name and email it was
 * started with. These arrive as extras and go back unchanged with RESULT_OK on the back key, the
 * policy button and the toolbar home button, since all three call finish. Without extras the
 * result carries -1 and empty strings.
 */
package com.vellevo.ggmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.google.inject.Inject;
import com.vellevo.ggmobile.VellevoConfig;
import com.vellevo.ggmobile.VellevoSettings;
import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.utils.When;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_privacy_policy)
public class PrivacyPolicyActivity extends BaseChildActivity implements View.OnClickListener{


    @InjectView(R.id.btn_policy)
    private Button mButton;

    /**
     * -1 marks no gender; when extras exist but lack "gender", getInt yields 0 instead.
     */
    private int mGender = -1;
    private String mFirstName = "";
    private String mLastName = "";
    private String mEmail = "";

    @Inject
    protected VellevoConfig config;

    @Inject
    protected VellevoSettings settings;

    protected Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedStateInstance){
        // Set before super.onCreate, using the exit animation for both the entering and the
        // leaving screen.
        overridePendingTransition(R.anim.exit, R.anim.exit);
        super.onCreate(savedStateInstance);

        Bundle savedDatas = getIntent().getExtras();
        if(When.notNull(savedDatas)) {
            mGender = savedDatas.getInt("gender");
            mFirstName = savedDatas.getString("firstName");
            mLastName = savedDatas.getString("lastName");
            mEmail = savedDatas.getString("email");
        }
        mButton.setOnClickListener(this);

        //Setup the ActionBar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.private_policy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed(){
        finish();
    }

    /**
     * Every way out passes through here, so the caller always gets RESULT_OK with the four values.
     */
    @Override
    public void finish() {

        // send back whatever was passed in
        Intent intent = new Intent();
        intent.putExtra("gender", mGender);
        intent.putExtra("firstName", mFirstName);
        intent.putExtra("lastName", mLastName);
        intent.putExtra("email", mEmail);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onClick(View v) {

        if(v.equals(mButton)){
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // True for every item, including unknown ones, so no selection reaches the superclass.
        return  true;
    }
}
