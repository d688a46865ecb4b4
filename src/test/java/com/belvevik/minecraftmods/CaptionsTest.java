/*
 * Runs per gallery and works the Captions item on real screens. A switch fades the caption on the
 * shown page while the other live pages switch at once, and a page made later follows the stored
 * choice. The choice also outlives recreation. Fades finish by idling the main looper for the fade
 * time read from ViewerSettings.
 */
package com.belvevik.minecraftmods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.time.Duration;
import java.util.List;

/** The Captions item shows and hides the captions on every page. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class CaptionsTest {

	@ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
	public static List<Object[]> parameters() {
		return Galleries.parameters();
	}

	private final int gallery;

	public CaptionsTest(int gallery, String name) {
		this.gallery = gallery;
	}

	private View caption(AndromoActivity screen, int photo) {
		// Finds the page by its title among the live fragments, not by pager position.
		return Galleries.captionArea(Galleries.page(screen, gallery, photo));
	}

	private static void fade(AndromoActivity screen) {
		// Idles exactly the fade time from the same resources the pages use, so the end action of
		// a fade already started has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewerSettings.getInstance(screen).captionFadeMillis));
	}

	@Test
	public void captionsItemFadesTheShownCaptionAndSwitchesTheOtherPagesAtOnce() {
		AndromoActivity screen = Galleries.open(gallery, null);
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.captions));

		// Captions start shown, so the first click hides them. Shown page 0 still reads VISIBLE
		// mid-fade, while page 1, switched without a fade, is already GONE.
		shadowOf(screen).clickMenuItem(R.id.captions);
		assertEquals(View.VISIBLE, caption(screen, 0).getVisibility());
		assertEquals(View.GONE, caption(screen, 1).getVisibility());
		fade(screen);
		assertEquals(View.GONE, caption(screen, 0).getVisibility());

		// The second click shows them again. Page 1 is VISIBLE at once, and after the fade page 0
		// is back at full alpha.
		shadowOf(screen).clickMenuItem(R.id.captions);
		assertEquals(View.VISIBLE, caption(screen, 1).getVisibility());
		fade(screen);
		assertEquals(View.VISIBLE, caption(screen, 0).getVisibility());
		assertEquals(1f, caption(screen, 0).getAlpha(), 0f);
	}

	@Test
	public void pageMadeAfterTheSwitchFollowsIt() {
		AndromoActivity screen = Galleries.open(gallery, null);
		shadowOf(screen).clickMenuItem(R.id.captions);
		// The pager keeps one page on each side by default, so the swipe to photo 1 creates photo
		// 2's page, whose caption must come up hidden.
		Galleries.swipeToNext(screen.findViewById(R.id.pager));
		assertEquals(View.GONE, caption(screen, 2).getVisibility());
	}

	@Test
	public void choiceSurvivesRecreation() {
		ActivityController<? extends AndromoActivity> controller = Galleries.start(gallery, null);
		shadowOf(controller.get()).clickMenuItem(R.id.captions);
		// recreate rebuilds the screen and its fragments from saved state, so the hidden caption
		// must come back from the stored arguments.
		AndromoActivity screen = controller.recreate().get();
		// Lets the restored fragments finish creating their views before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, caption(screen, 0).getVisibility());
		Galleries.swipeToNext(screen.findViewById(R.id.pager));
		assertEquals(View.GONE, caption(screen, 2).getVisibility());
	}
}
