package com.belvevik.minecraftmods.ads;

/** The places in the app where an ad is shown. */
public enum AdConfig {
	/** The banner under a screen's content. */
	CONTENT
}
