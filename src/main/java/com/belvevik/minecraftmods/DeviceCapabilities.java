/*
 * Decides from android.os.Build alone, by a case-insensitive match on the manufacturer string,
 * whether setting a wallpaper is unsupported. The wallpaper test expects neither menu to offer the
 * entry then.
 */
package com.belvevik.minecraftmods;

import android.os.Build;

/** What the device allows. No Context is at hand, so this is decided from android.os.Build. */
public final class DeviceCapabilities {

	private DeviceCapabilities() {
	}

	/** Amazon's Fire devices do not let apps set the wallpaper. */
	public static boolean isWallpaperUnsupported() {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}
}
