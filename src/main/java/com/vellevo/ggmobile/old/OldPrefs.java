/*
 * Stores one Login as a JSON string under the LoginResponse key in a private preferences file
 * named after the app's package, converting with GSONUtils both ways.
 */
package com.vellevo.ggmobile.old;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellevo.ggmobile.api.GSONUtils;
import com.vellevo.ggmobile.module.Login;

public class OldPrefs {
    private final Context context;
    private final SharedPreferences settings;

    public OldPrefs(Context context) {
        this.context = context;
        settings = context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
    }

    public Login getLoginResponse() {
        // When nothing is stored, the empty default string is what reaches GSONUtils.fromJson.
        String login = getSettings().getString("LoginResponse", "");
        return login != null ? GSONUtils.fromJson(login, Login.class) : null;
    }

    public void setLoginResponse(Login loginResponse) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString("LoginResponse", GSONUtils.toJson(loginResponse));
        // commit writes to disk before returning, so it blocks the calling thread; its success
        // flag is ignored.
        editor.commit();
    }

    public void clearLoginResponse() {
        SharedPreferences.Editor editor = getEditor();
        editor.remove("LoginResponse");
        editor.commit();
    }

    protected SharedPreferences.Editor getEditor() {
        return settings.edit();
    }

    protected SharedPreferences getSettings() {
        return settings;
    }

    protected Context getContext() {
        return context;
    }
}
