/*
 * Stand-in for the Facebook SDK's Graph API request (sign-in service, not available here).
 * The "me" request answers the id of the signed-in account, on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        // The stand-in answers the user's id alone, whatever fields are asked for.
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken current = AccessToken.getCurrentAccessToken();
                if (current == null || !current.getToken().equals(accessToken.getToken())) {
                    callback.onCompleted(null, new GraphResponse(new FacebookException("Invalid access token")));
                    return;
                }
                JSONObject user = new JSONObject();
                try {
                    if (current.getUserId() != null) {
                        user.put("id", current.getUserId());
                    }
                } catch (JSONException e) {
                    throw new FacebookException(e.getMessage());
                }
                callback.onCompleted(user, new GraphResponse(null));
            }
        });
    }
}
