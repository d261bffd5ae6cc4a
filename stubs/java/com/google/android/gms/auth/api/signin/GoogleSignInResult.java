/*
 * Stand-in for Google Play services' GoogleSignInResult: success when an account was read.
 */
package com.google.android.gms.auth.api.signin;

/**
 * Outcome of a sign-in.
 */
public class GoogleSignInResult {

    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
