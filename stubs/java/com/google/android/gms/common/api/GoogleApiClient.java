/*
 * Stand-in for Google Play services' GoogleApiClient: no connection is made; when Play services are
 * reported missing, build() reports the failure to the auto-manage listener.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Client of the Play services APIs added through its Builder.
 */
public class GoogleApiClient {

    /** Told when the client cannot connect. */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private GoogleApiClient() {
    }

    /** Builds a client. */
    public static class Builder {

        private final Context context;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            this.failedListener = listener;
            return this;
        }

        /** The stand-in needs no options: the API is accepted as is. */
        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            if (code != ConnectionResult.SUCCESS && failedListener != null) {
                failedListener.onConnectionFailed(new ConnectionResult());
            }
            return new GoogleApiClient();
        }
    }
}
