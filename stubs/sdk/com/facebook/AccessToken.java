/*
 * Stand-in for the Facebook SDK's access token (sign-in service, not available here).
 * Nobody is signed in until a test's own call sets the current token.
 */
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** The account that the next login returns; null signs out. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
