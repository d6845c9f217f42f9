/*
 * Stand-in for Google sign-in's result (sign-in service, not available here). Nobody is signed in.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    public boolean isSuccess() {
        return false;
    }

    public Object getSignInAccount() {
        return null;
    }
}
