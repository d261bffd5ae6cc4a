/*
 * Stand-in for Google Play services' GoogleSignInApi: the sign-in intent is a plain action intent;
 * the account is read from the result intent's extras ({@link #EXTRA_DISPLAY_NAME},
 * {@link #EXTRA_EMAIL}); sign-out keeps nothing, so it does nothing.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Starts a Google sign-in and reads its result.
 */
public class GoogleSignInApi {

    /** Action of the sign-in intent. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Result extra: the account's display name. */
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    /** Result extra: the account's e-mail; a result without it is a failed sign-in. */
    public static final String EXTRA_EMAIL = "email";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_EMAIL) == null) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_DISPLAY_NAME),
                data.getStringExtra(EXTRA_EMAIL)));
    }

    public void signOut(GoogleApiClient client) {
    }
}
