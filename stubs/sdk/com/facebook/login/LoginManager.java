/*
 * Stand-in for the Facebook SDK's login manager (sign-in service, not available here).
 * Nobody is signed in: a login is cancelled unless a test's own call set the current access
 * token, which the login then returns. The callback is called on the main thread.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = this.callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken == null) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new LoginResult(accessToken));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
