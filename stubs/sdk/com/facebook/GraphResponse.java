/*
 * Stand-in for the Facebook SDK's Graph API response (sign-in service, not available here).
 */
package com.facebook;

public class GraphResponse {
    private final FacebookException error;

    GraphResponse(FacebookException error) {
        this.error = error;
    }

    /** Null when the request succeeded. */
    public FacebookException getError() {
        return error;
    }
}
