/*
 * Chooses how a wallpaper is set from the running SDK level. Below Eclair only the set-as chooser
 * can do it. From KitKat the system picker opens through ACTION_SET_WALLPAPER, and in between the
 * screens set the photo themselves.
 */
package com.belvevik.minecraftmods;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/** How a wallpaper is best set on this build; decided from android.os.Build. */
public final class WallpaperSupport {

	private WallpaperSupport() {
	}

	/** WallpaperManager came with Eclair; before it only the set-as chooser can set a wallpaper. */
	public static boolean prefersSetAsChooser() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
	}

	/**
	 * From KitKat the system's wallpaper picker crops and sets a picture, so it takes over where no
	 * app takes the set-as chooser; on older builds the screens set the photo themselves.
	 */
	public static boolean hasCustomHandler() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/** Opens the system's wallpaper picker. */
	public static void openCustomHandler(Activity activity) {
		// Started from the given activity, so no new-task flag is needed; the wallpaper test
		// expects an intent with this action when no app takes the chooser.
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
