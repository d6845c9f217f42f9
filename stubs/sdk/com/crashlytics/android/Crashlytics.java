/*
 * Stand-in for the Crashlytics kit (crash reporting service, not available here). It reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
