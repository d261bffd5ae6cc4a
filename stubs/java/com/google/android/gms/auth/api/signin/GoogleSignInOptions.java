/*
 * Stand-in for Google Play services' GoogleSignInOptions: what a sign-in asks for (the stand-in
 * sign-in reads the e-mail whatever is asked).
 */
package com.google.android.gms.auth.api.signin;

/**
 * Options of a Google sign-in.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    private final boolean email;

    private GoogleSignInOptions(boolean email) {
        this.email = email;
    }

    /** Builds options from a base. */
    public static class Builder {

        private boolean email;

        public Builder(GoogleSignInOptions options) {
            this.email = options.email;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email);
        }
    }
}
