/*
 * Reacts to system connectivity broadcasts by reading the mobile and wifi network states. When
 * either network is connected or connecting, it sends an app broadcast with the
 * INTERNET_CONNECTION_RESTORED action and asks an AnswersSender to send the saved lessons. This
 * happens on every such broadcast while a network is up, not only when the connection goes from
 * down to up.
 */
package com.vellevo.ggmobile.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.inject.Inject;
import com.vellevo.ggmobile.VellevoApplication;
import com.vellevo.ggmobile.lesson.AnswersSender;

public class NetworkConnectionBroadcastReceiver extends BroadcastReceiver {

  /**
   * Both flags are overwritten on each CONNECTIVITY_ACTION and keep the last computed states.
   */
  private boolean isNetworkConnection;
  private boolean isWifiConnection;
  
  public static final String INTERNET_CONNECTION_RESTORED = "INTERNET_CONNECTION_RESTORED";
  
  @Inject private VellevoApplication application;
  
  @Override
  public void onReceive(Context context, Intent intent) {
    ConnectivityManager connManager;
    NetworkInfo.State mobile = null, wifi = null;
    
    // Broadcasts with any other action are ignored.
    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
      connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connManager != null) {

        try {
          // A device without a mobile or a wifi network has no NetworkInfo for it, and its state
          // stays null.
          mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState(); // Mobile network state.
        } catch(NullPointerException e) {
          //ignored
        }
        try {
          wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); // WIFI network state.
        } catch(NullPointerException e) {
          //ignored
        }

        // && binds tighter than ||, so this reads (mobile != null && mobile == CONNECTED) ||
        // mobile == CONNECTING. A null state is false in both parts, so it yields false.
        if (mobile != null && mobile == NetworkInfo.State.CONNECTED 
            || mobile == NetworkInfo.State.CONNECTING) {
          isNetworkConnection = true;
        }
        else {
          isNetworkConnection = false;
        }

        if (wifi != null && wifi == NetworkInfo.State.CONNECTED 
            || wifi == NetworkInfo.State.CONNECTING) {
          isWifiConnection = true;
        }
        else {
          isWifiConnection = false;
        }
        
        // If either network is up, the restored broadcast is sent first and then the saved lessons
        // are sent.
        if(isNetworkConnection || isWifiConnection) {
          Intent intentBr = new Intent();
          intentBr.setAction(INTERNET_CONNECTION_RESTORED);
          context.sendBroadcast(intentBr);
          // A new AnswersSender is built for each broadcast that passes the check.
          AnswersSender answersSender = new AnswersSender(context);
          answersSender.sendSavedLesson(context);
        } 
      }
    }
  }

}
