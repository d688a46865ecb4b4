/*
 * Checks the launcher end to end. It lists seven items titled "Gallery 1" to "Gallery 7", and
 * tapping each starts the matching screen, which, built from that very intent, shows its first
 * photo.
 */
package com.belvevik.minecraftmods;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void listsTheSevenGalleriesAndOpensEachOnItsFirstPhoto() throws Exception {
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The ListView is the activity's whole content, so it is the first child of the content
		// frame.
		ListView list = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(7, list.getAdapter().getCount());
		for (int i = 0; i < 7; i++) {
			assertEquals(Galleries.titles().get(i), list.getAdapter().getItem(i));
			shadowOf(list).performItemClick(i);
			// Robolectric records the started intent instead of launching it, so the test builds
			// the screen from that intent itself.
			Intent opened = shadowOf(launcher).getNextStartedActivity();
			assertEquals(Galleries.SCREENS[i].getName(), opened.getComponent().getClassName());
			AndromoActivity screen = (AndromoActivity) Robolectric
					.buildActivity(Galleries.SCREENS[i].asSubclass(AndromoActivity.class), opened).setup().get();
			Galleries.assertShows(Galleries.shownPage(screen), i, 0);
		}
	}
}
