/*
 * A stand-in for the ad network's loader, which this build does not hold: where the network would
 * show an ad, it shows a plain placeholder banner that names the placement.
 */
package com.belvevik.minecraftmods;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvevik.minecraftmods.ads.AdConfig;

public final class AdLoader {

	private AdLoader() {
	}

	/** Fills the layout with the placeholder banner, in place of any banner it held. */
	public static void loadAd(Activity activity, LinearLayout layout, AdConfig placement) {
		TextView banner = new TextView(activity);
		banner.setText("Ad placeholder: " + placement.name());
		banner.setGravity(Gravity.CENTER);
		banner.setBackgroundColor(Color.LTGRAY);
		banner.setTextColor(Color.BLACK);
		int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
		banner.setPadding(padding, padding, padding, padding);
		layout.removeAllViews();
		layout.addView(banner, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}
}
