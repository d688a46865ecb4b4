/*
 * A ViewPager with a public field for the view of the current page. Both constructors only pass
 * through; the two-argument one is the one that layout inflation calls.
 */
package com.belvevik.minecraftmods;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** The gallery screens' pager, inflated from photo_main. */
public class PhotoViewPager extends ViewPager {

	/** The view of the page in use; the screens clear it when another page is selected. */
	public View activeView;

	public PhotoViewPager(Context context) {
		super(context);
	}

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
