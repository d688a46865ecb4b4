/*
 * Runs every test once per gallery screen, with the index and simple class name from
 * Galleries.parameters, and drives the real screen through Robolectric. It checks the title,
 * paging by swipes, the starting photo taken from the intent, Up to the launcher, the ad slot and
 * the theme overlay.
 */
package com.belvevik.minecraftmods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.List;

/** Each gallery screen pages through its photos. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BrowseTest {

	/**
	 * name = "{1}" labels each run with the screen's simple class name.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
	public static List<Object[]> parameters() {
		return Galleries.parameters();
	}

	private final int gallery;

	/**
	 * The name parameter only labels the run, so it is not kept.
	 */
	public BrowseTest(int gallery, String name) {
		this.gallery = gallery;
	}

	@Test
	public void showsItsTitleAndSwipesPhotoByPhotoToTheLast() throws Exception {
		// null leaves the index_position extra out.
		AndromoActivity screen = Galleries.open(gallery, null);
		// The gallery index is zero-based and the titles count from one: index 0 expects "Gallery
		// 1".
		assertEquals("Gallery " + (gallery + 1), screen.getSupportActionBar().getTitle());
		Galleries.assertShows(Galleries.shownPage(screen), gallery, 0);
		PhotoViewPager pager = screen.findViewById(R.id.pager);
		// Each gallery ships three photos, so two swipes go from photo 0 to photo 2.
		for (int photo = 1; photo < 3; photo++) {
			Galleries.swipeToNext(pager);
			assertEquals(photo, pager.getCurrentItem());
			Galleries.assertShows(Galleries.shownPage(screen), gallery, photo);
		}
		// A swipe past the last photo must leave the pager on item 2.
		Galleries.swipeToNext(pager);
		assertEquals(2, pager.getCurrentItem());
		Galleries.assertShows(Galleries.shownPage(screen), gallery, 2);
	}

	@Test
	public void opensOnThePhotoThatTheIntentNamesAndOnTheFirstForMinusOne() throws Exception {
		Galleries.assertShows(Galleries.shownPage(Galleries.open(gallery, 2)), gallery, 2);
		// An index_position of -1 is expected to fall back to the first photo.
		Galleries.assertShows(Galleries.shownPage(Galleries.open(gallery, -1)), gallery, 0);
	}

	@Test
	public void upReturnsToTheLauncher() {
		AndromoActivity screen = Galleries.open(gallery, null);
		// Up must be on in the action bar before the home item is clicked.
		assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		shadowOf(screen).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void adSlotHoldsOnePlaceholderBannerForTheContentPlacement() {
		AndromoActivity screen = Galleries.open(gallery, null);
		LinearLayout slot = screen.findViewById(R.id.contentAdLayout);
		assertEquals(1, slot.getChildCount());
		assertEquals("Ad placeholder: CONTENT", ((TextView) slot.getChildAt(0)).getText().toString());
		// A delayed ad load must not add a second view to the slot.
		screen.onDelayedAdLoad();
		assertEquals(1, slot.getChildCount());
	}

	@Test
	public void themeCarriesThePinnedDetailOverlay() {
		AndromoActivity screen = Galleries.open(gallery, null);
		TypedValue value = new TypedValue();
		// The test expects windowActionBarOverlay to resolve to 0 and the window background to the
		// given colour once the screen's overlay is on the theme.
		screen.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.windowActionBarOverlay, value, true);
		assertEquals(0, value.data);
		screen.getTheme().resolveAttribute(android.R.attr.windowBackground, value, true);
		assertEquals(0xFF000000, value.data);
	}
}
