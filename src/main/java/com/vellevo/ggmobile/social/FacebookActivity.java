package com.vellevo.ggmobile.social;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

/**
 * Empty {@link android.app.Activity} to share the referral link on Facebook through the share
 * dialog of the Facebook app. It finishes once the dialog returns, or at once when the dialog
 * cannot be shown (no Facebook app).
 */
public class FacebookActivity extends FragmentActivity {

    private UiLifecycleHelper uiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);

        // After a recreation the helper already tracks the call that was presented.
        if (savedInstanceState != null) {
            return;
        }

        FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(this)
                .setLink(getIntent().getStringExtra("referralLink"))
                .setDescription(getIntent().getStringExtra("shareMessage"));
        if (builder.canPresent()) {
            uiHelper.trackPendingDialogCall(builder.build().present());
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);

        // Finishes on any result, cancel included. This activity has no content of its own.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }
}
