/*
 * Receives a push broadcast and hands its extras to GcmIntentService under a wake lock, which that
 * service releases when done.
 */
package com.vellevo.ggmobile.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.vellevo.ggmobile.utils.When;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (When.notNull(intent) && When.notNull(intent.getExtras())) {
            final Intent gcmIntentService = new Intent(context, GcmIntentService.class);
            gcmIntentService.putExtras(intent.getExtras());
            // startWakefulService holds a wake lock until GcmIntentService calls
            // completeWakefulIntent with this intent.
            startWakefulService(context, gcmIntentService);
            setResultCode(Activity.RESULT_OK);
        } else {
            // Broadcasts without extras are not forwarded and get RESULT_CANCELED.
            setResultCode(Activity.RESULT_CANCELED);
        }
    }
}
