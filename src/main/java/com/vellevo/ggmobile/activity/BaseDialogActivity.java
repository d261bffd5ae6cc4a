/*
 * Abstract base between BaseChildActivity and the activities that show dialogs; its onCreate only
 * delegates.
 */
package com.vellevo.ggmobile.activity;

import android.os.Bundle;

public abstract class BaseDialogActivity extends BaseChildActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
