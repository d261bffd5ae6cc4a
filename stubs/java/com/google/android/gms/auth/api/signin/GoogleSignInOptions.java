/*
 * Stand-in for Google Play services' GoogleSignInOptions: what a sign-in asks for (the stand-in
 * sign-in gives the e-mail whatever is asked, so the options hold nothing).
 */
package com.google.android.gms.auth.api.signin;

/**
 * Options of a Google sign-in.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    /** Builds options from a base. */
    public static class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
