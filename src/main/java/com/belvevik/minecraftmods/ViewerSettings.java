/*
 * Holds the caption fade time, taken from the platform's medium animation duration. It is
 * Serializable so that each page can carry it in its arguments.
 */
package com.belvevik.minecraftmods;

import android.content.Context;

import java.io.Serializable;

/** What each photo page needs to show its caption, read from the resources. */
public class ViewerSettings implements Serializable {

	/** How long the caption area takes to fade in or out. */
	public final int captionFadeMillis;

	private ViewerSettings(int captionFadeMillis) {
		this.captionFadeMillis = captionFadeMillis;
	}

	public static ViewerSettings getInstance(Context context) {
		// A new object on each call; CaptionsTest reads the same value to know how long to idle
		// for a fade.
		return new ViewerSettings(context.getResources().getInteger(android.R.integer.config_mediumAnimTime));
	}
}
