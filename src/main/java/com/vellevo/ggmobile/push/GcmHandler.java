/*
 * Registers the device for push messages and reports the registration ID to the backend.
 * fireGcmRegister reuses a stored ID when present, otherwise obtains one from GoogleCloudMessaging
 * on a background thread and stores it before reporting. fireGcmUnRegister reports the ID as
 * inactive, unregisters, then clears it. Both entry points do nothing unless Play Services is
 * available. All state lives in static fields, so settings and config must be filled by Guice
 * static injection before any call.
 */
package com.vellevo.ggmobile.push;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.inject.Inject;
import com.vellevo.ggmobile.VellevoConfig;
import com.vellevo.ggmobile.VellevoSettings;
import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.api.API;
import com.vellevo.ggmobile.api.RequestBuilder;
import com.vellevo.ggmobile.api.VolleyGsonRequest;
import com.vellevo.ggmobile.api.json.ResponseJson;
import com.vellevo.ggmobile.guice.Config;
import com.vellevo.ggmobile.guice.Settings;
import com.vellevo.ggmobile.utils.When;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public final class GcmHandler {

    @Inject
    @Settings
    private static VellevoSettings settings;

    @Inject
    @Config
    private static VellevoConfig config;

    private static AtomicInteger integer = new AtomicInteger();

    private GcmHandler() {
    }

    public static void fireGcmRegister(final Context context) {
        if (checkPlayServices(context)) {
            // A stored ID is re-sent to the server without contacting GCM again.
            final String registrationId = settings.getGcmRegistrationId();
            if (When.notNull(registrationId)) {
                fireApiRequest(registrationId, true);
            } else {
                registerGcm(context);
            }
        }
    }

    public static void fireGcmUnRegister(final Context context) {
        if (checkPlayServices(context)) {
            final String registrationId = settings.getGcmRegistrationId();
            if (When.notNull(registrationId)) {
                unregisterGcm(context, registrationId);
            }
        }
    }

    /**
     * GCM register blocks on the network, so it runs in doInBackground; onPostExecute runs on the
     * main thread and stores the ID before sending it.
     */
    private static void registerGcm(final Context context) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String id = null;
                final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                if (When.notNull(gcm)) {
                    try {
                        id = gcm.register(context.getString(R.string.gcm_sender_id));
                    } catch (IOException e) {

                    }
                }
                // An IOException leaves id null, so nothing is stored or sent and a later
                // fireGcmRegister tries again.
                return id;
            }

            @Override
            protected void onPostExecute(String id) {
                super.onPostExecute(id);
                if (When.notNull(id)) {
                    settings.setGcmRegistrationId(id);
                    fireApiRequest(id, true);
                }
            }
        }.execute(null, null, null);
    }

    private static void unregisterGcm(final Context context, final String registrationId) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Sent first, while the ID is still stored and valid, to mark it inactive on the
                // server.
                fireApiRequest(registrationId, false);
            }

            @Override
            protected Void doInBackground(Void... params) {
                final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                if (When.notNull(gcm)) {
                    try {
                        gcm.unregister();
                    } catch (IOException e) {

                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                super.onPostExecute(param);
                // Runs whether or not unregister succeeded, since its IOException is swallowed.
                settings.clearGcmRegistrationId();
            }
        }.execute(null, null, null);
    }

    private static void fireApiRequest(final String id, final boolean registrationActive) {
        final RequestBuilder<ResponseJson> builder = new RequestBuilder<>(ResponseJson.class);
        builder.setUrl(config.getRegisterPushURL());
        // A null listener means the server's response is not handled here.
        builder.setVolleyListener(null);

        final boolean isLoggedIn = When.notNull(settings.getLogin());
        final VolleyGsonRequest<ResponseJson> request;

        // With a saved login the keyed POST variant is used, otherwise the plain POST.
        if (isLoggedIn) {
            request = builder.buildPOSTwithKey();
        } else {
            request = builder.buildPOST();
        }

        request.addParam(API.Keys.PUSH_GCM_ID, id);
        request.addParam(API.Keys.PUSH_TYPE, "gcm");
        request.addParam(API.Keys.PRODUCT_FAMILY, config.productFamily());
        request.addParam(API.Keys.APP_NAME, settings.getContext().getPackageName());
        // Active is "1" only when registering and logged in; for example registering while logged
        // out sends "0", as does every unregister.
        request.addParam(API.Keys.PUSH_ACTIVE, (registrationActive && isLoggedIn) ? "1" : "0");

        API.getRequestQueue().add(request);
    }

    private static boolean checkPlayServices(final Context context) {
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Any other code, such as Play Services missing or needing an update, returns false and
        // the caller silently does nothing.
        return resultCode == ConnectionResult.SUCCESS;
    }

}
