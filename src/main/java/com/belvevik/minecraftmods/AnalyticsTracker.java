/*
 * Writes each app event to the log at info level under one tag, as "category / action / label",
 * which the wallpaper tests read back.
 */
package com.belvevik.minecraftmods;

import android.util.Log;

/** The app's event tracker. No analytics service is in the app, so each event goes to the log. */
public final class AnalyticsTracker {

	private static final String TAG = "AnalyticsTracker";

	private AnalyticsTracker() {
	}

	public static void trackEvent(String category, String action, String label) {
		Log.i(TAG, category + " / " + action + " / " + label);
	}
}
