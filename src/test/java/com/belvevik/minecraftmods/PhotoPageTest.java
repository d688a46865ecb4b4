/*
 * Builds one page by hand for gallery 0's second photo and hides its caption, with a fade, before
 * the page has a view. It then attaches the page and expects the caption area to start gone.
 */
package com.belvevik.minecraftmods;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A caption switch made before a page has its view. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPageTest {

	@Test
	public void captionSwitchMadeBeforeTheViewTakesEffectWhenTheViewIsMade() {
		AndromoActivity screen = Galleries.open(0, null);
		PhotoViewerFragment page = PhotoViewerFragment.newInstance(Galleries.assetPath(0, 1), "Green square",
				"A green square on a white ground.", true, ViewerSettings.getInstance(screen));
		// With no view yet, only the stored argument changes; commitNow then runs onCreateView,
		// which applies it without a fade.
		page.setCaptionVisible(false, true);
		screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		assertEquals(View.GONE, Galleries.captionArea(page.getView()).getVisibility());
	}
}
