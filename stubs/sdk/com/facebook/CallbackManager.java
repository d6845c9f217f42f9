/*
 * Stand-in for the Facebook SDK's callback manager (sign-in service, not available here).
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // The stand-in login reports straight to its callback, never through a result.
                    return false;
                }
            };
        }
    }
}
