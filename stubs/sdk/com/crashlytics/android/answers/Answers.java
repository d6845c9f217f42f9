/*
 * Stand-in for Answers (analytics service, not available here). It sends nothing and logs each
 * event with android.util.Log.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logContentView(ContentViewEvent event) {
        Log.i("Answers", event.toString());
    }
}
