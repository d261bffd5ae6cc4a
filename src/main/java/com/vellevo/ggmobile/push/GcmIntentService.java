/*
 * Turns a push message delivered by GcmBroadcastReceiver into a status-bar notification and, in
 * offline mode, starts a lesson download. Work runs on the IntentService worker thread one intent
 * at a time, and every intent, with or without a message, ends by releasing the receiver's wake
 * lock.
 */
package com.vellevo.ggmobile.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.inject.Inject;
import com.vellevo.ggmobile.VellevoSettings;
import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.activity.MainActivity;
import com.vellevo.ggmobile.lesson.DownloadLessonService;
import com.vellevo.ggmobile.utils.When;

import roboguice.service.RoboIntentService;

public class GcmIntentService extends RoboIntentService {

    private static final String KEY_GCM_MESSAGE = "alert";
    /**
     * A fixed ID, so each new message replaces the previous notification instead of stacking.
     */
    private static final int NOTIFICATION_ID = R.string.app_name;

    @Inject
    private VellevoSettings settings;

    public GcmIntentService() {
        super("Vellevo Push Notification Service");
        // If the process dies before onHandleIntent returns, the system restarts the service with
        // the same intent.
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Bundle extras = intent.getExtras();
        // Only the alert extra triggers anything; other pushes fall straight through to the lock
        // release.
        if (When.notNull(extras) && When.not(extras.isEmpty()) && extras.containsKey(KEY_GCM_MESSAGE)) {
            final String message = extras.getString(KEY_GCM_MESSAGE);
            showNotification(message);
            if (settings.isOfflineMode()) {
                final Intent offlineService = new Intent(getApplicationContext(), DownloadLessonService.class);
                offlineService.putExtra(DownloadLessonService.KEY_START_FLAG, DownloadLessonService.FLAG_LOAD_LESSON);
                startService(offlineService);
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void showNotification(final String msg) {
        final Intent activity = new Intent(this, MainActivity.class);
        activity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 and no flags: an existing matching PendingIntent is reused as is.
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, activity, 0);

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);

        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // From Lollipop on, the small icon is a separate drawable tinted by setColor, red or blue
        // by a package-name substring, and one package variant also gets the launcher icon as
        // large icon; older versions use the launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_notification_small);
            final int color = settings.getContext().getPackageName().contains("ggmobile") ? R.color.icon_red : R.color.icon_blue;
            notificationBuilder.setColor(getResources().getColor(color));
            if (settings.getContext().getPackageName().contains("lemonde")) {
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
            }
        } else {
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        }

        notificationBuilder.setContentTitle(getString(R.string.app_name));
        // BigTextStyle shows the full message when expanded; setContentText supplies the collapsed
        // single line.
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOngoing(false);
        notificationBuilder.setContentText(msg);
        notificationBuilder.setContentIntent(contentIntent);

        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }
}
