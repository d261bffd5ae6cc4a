package com.vellevo.ggmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import roboguice.activity.RoboActionBarActivity;

/**
 * Base of every screen: a RoboGuice AppCompat activity with a few shortcuts used by the screens
 * and by the fragments they host.
 */
public abstract class BaseActivity extends RoboActionBarActivity {

    /**
     * Starts the given screen with no extras.
     *
     * @param activityClass Screen to open.
     */
    public void startActivity(Class<? extends Activity> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    /**
     * Starts the given screen. The bundle goes into the intent extras, where the screen reads it
     * with getIntent().getExtras().
     *
     * @param activityClass Screen to open.
     * @param extras        Values for the screen.
     */
    public void startActivity(Class<? extends Activity> activityClass, Bundle extras) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * Shows a short toast.
     *
     * @param text Text to show.
     */
    public void shortToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a short toast.
     *
     * @param resId String resource to show.
     */
    public void shortToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
}
