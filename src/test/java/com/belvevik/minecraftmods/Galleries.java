/*
 * Shared test helpers that know the seven gallery screens, in the launcher's order, and the three
 * photos each one ships. SCREENS, FOLDERS and PHOTOS are parallel by gallery index, and assetPath
 * derives each photo's asset from them, so assertShows can compare a page with the file itself.
 * open and start take a screen through its full lifecycle. swipeToNext, shownPage, page and the
 * context menu helpers then drive and read it, idling the main looper so posted work has run
 * before the next assertion.
 */
package com.belvevik.minecraftmods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The seven gallery screens in the launcher's order, with the photos that each one ships. */
final class Galleries {

	/**
	 * Must match MainActivity's GALLERIES order, since LauncherTest clicks item i and expects
	 * SCREENS[i] to start.
	 */
	static final Class<?>[] SCREENS = {
			Photogallery_1593921698_3e4021cdd0_Content.class,
			Photogallery_1593923140_a8ad0baf73_Content.class,
			Photogallery_1593936663_a574220581_Content.class,
			Photogallery_1593936677_2475c718e8_Content.class,
			Photogallery_1593936681_1d0da138d9_Content.class,
			Photogallery_1593936686_dbcc3ccd33_Content.class,
			Photogallery_1593936691_4cfc86698f_Content.class,
	};

	/**
	 * The asset folder of each gallery, indexed as SCREENS; the trailing slash lets assetPath
	 * append the file name directly.
	 */
	static final String[] FOLDERS = {
			"Photogallery_1593921698_3e4021cdd0/gallery_0/",
			"Photogallery_1593923140_a8ad0baf73/gallery_1/",
			"Photogallery_1593936663_a574220581/gallery_2/",
			"Photogallery_1593936677_2475c718e8/gallery_4/",
			"Photogallery_1593936681_1d0da138d9/gallery_5/",
			"Photogallery_1593936686_dbcc3ccd33/gallery_6/",
			"Photogallery_1593936691_4cfc86698f/gallery_7/",
	};

	/**
	 * Titles of each gallery's photos in page order; both the caption and the asset file name are
	 * derived from the title.
	 */
	static final String[][] PHOTOS = {
			{"Red circle", "Green square", "Blue triangle"},
			{"Orange circle", "Purple square", "Coral triangle"},
			{"Teal triangle", "Yellow circle", "Pink square"},
			{"Brown square", "Navy triangle", "Sky circle"},
			{"Lime triangle", "Maroon circle", "Cyan square"},
			{"Olive circle", "Magenta triangle", "Khaki square"},
			{"Gray square", "Gold triangle", "Indigo circle"},
	};

	private Galleries() {
	}

	/**
	 * One row per screen, holding its index and simple class name, matching the two-argument
	 * constructors of the parameterized tests.
	 */
	static List<Object[]> parameters() {
		List<Object[]> parameters = new ArrayList<>();
		for (int i = 0; i < SCREENS.length; i++) {
			parameters.add(new Object[] {i, SCREENS[i].getSimpleName()});
		}
		return parameters;
	}

	/** Starts the screen of the gallery as the app does, with the index_position extra if given. */
	static AndromoActivity open(int gallery, Integer indexPosition) {
		// get returns the activity after setup has taken it through create, start, resume and
		// visible.
		return start(gallery, indexPosition).get();
	}

	static ActivityController<? extends AndromoActivity> start(int gallery, Integer indexPosition) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SCREENS[gallery]);
		if (indexPosition != null) {
			// Put as an int extra only when given, so null tests the screen's default.
			intent.putExtra("index_position", indexPosition.intValue());
		}
		// asSubclass checks at run time that each screen class is an AndromoActivity, so start can
		// return a typed controller.
		return Robolectric.buildActivity(SCREENS[gallery].asSubclass(AndromoActivity.class), intent).setup();
	}

	/**
	 * Drags the pager more than half a page to the left, as a swipe does, and lets it settle. No
	 * frame is drawn here, so the pager's scroll is stepped by hand, as each frame would.
	 */
	static void swipeToNext(PhotoViewPager pager) {
		pager.beginFakeDrag();
		// Dragging 0.6 of the width crosses the half-page point, so on release the pager settles
		// on the next item; on the last item there is none, and it stays put.
		pager.fakeDragBy(-pager.getWidth() * 0.6f);
		pager.endFakeDrag();
		// Lets the settle scroll's time run out, so the scroller is due at its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The first call brings the scroll to its end position; the second finds the scroller
		// finished and completes the scroll, which sets the new current item.
		pager.computeScroll();
		pager.computeScroll();
		// Runs work posted by the page change, such as attaching the fragment of the next page.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String assetPath(int gallery, int photo) {
		// Lower-cases the title and turns spaces into underscores: gallery 0, photo 1 gives
		// Photogallery_1593921698_3e4021cdd0/gallery_0/green_square.png.
		return FOLDERS[gallery] + PHOTOS[gallery][photo].toLowerCase().replace(' ', '_') + ".png";
	}

	static byte[] assetBytes(Context context, int gallery, int photo) throws IOException {
		try (InputStream in = context.getAssets().open(assetPath(gallery, photo))) {
			// Returns the raw file, so tests can compare copies byte for byte.
			return in.readAllBytes();
		}
	}

	/** The page that the pager shows. */
	static View shownPage(FragmentActivity screen) {
		for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
			// The pager marks only its current fragment as user visible, so that hint picks out
			// the shown page.
			if (fragment.getUserVisibleHint()) {
				return fragment.getView();
			}
		}
		throw new AssertionError("no page shown");
	}

	/** The live page of the photo. */
	static View page(FragmentActivity screen, int gallery, int photo) {
		for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
			View view = fragment.getView();
			// Pages are matched by their title text; fragments without a view are skipped.
			if (view != null && ((TextView) view.findViewById(R.id.title)).getText().equals(PHOTOS[gallery][photo])) {
				return view;
			}
		}
		throw new AssertionError("no page for photo " + photo);
	}

	/** Long-presses the picture on the shown page; returns the titles in the context menu that opens. */
	static List<String> longPressShownPhoto(FragmentActivity screen) {
		// The picture is registered for a context menu, so a long click opens it; the helper
		// expects it as an AlertDialog titled "Photo" once the looper is idle.
		shownPage(screen).findViewById(R.id.photo).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Photo", shadowOf(menu).getTitle().toString());
		List<String> items = new ArrayList<>();
		for (int i = 0; i < menu.getListView().getCount(); i++) {
			items.add(menu.getListView().getItemAtPosition(i).toString());
		}
		return items;
	}

	/** Chooses the item of the open context menu. */
	static void chooseInContextMenu(String item) {
		// Works on the latest dialog, so it must follow longPressShownPhoto.
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i).toString().equals(item)) {
				// Clicks the first item whose text matches, then returns; only a missing item
				// reaches the AssertionError.
				shadowOf(list).performItemClick(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no " + item + " in the context menu");
	}

	/** FileProvider keeps its roots for good; each test has its own files folder. */
	static void forgetFileProviderRoots() throws ReflectiveOperationException {
		// Clears FileProvider's static root cache by reflection, so a root worked out for an
		// earlier test's files folder is not used in this one.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	static View captionArea(View page) {
		return page.findViewById(R.id.caption_area);
	}

	/** Asserts that the page shows the photo's picture, title and caption. */
	static void assertShows(View page, int gallery, int photo) throws IOException {
		String title = PHOTOS[gallery][photo];
		assertEquals(title, ((TextView) page.findViewById(R.id.title)).getText().toString());
		// The caption is derived from the title: "Red circle" expects "A red circle on a white
		// ground.".
		assertEquals("A " + title.toLowerCase() + " on a white ground.",
				((TextView) page.findViewById(R.id.caption)).getText().toString());
		Bitmap shown = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.photo)).getDrawable()).getBitmap();
		byte[] asset = assetBytes(page.getContext(), gallery, photo);
		// Compares decoded pixels rather than bytes, since the page holds only the decoded bitmap;
		// the title labels a failure.
		assertTrue(title, shown.sameAs(BitmapFactory.decodeByteArray(asset, 0, asset.length)));
	}

	static List<String> titles() {
		List<String> titles = new ArrayList<>();
		// Counts from 1 to match the screen titles, "Gallery 1" to "Gallery 7".
		for (int i = 1; i <= SCREENS.length; i++) {
			titles.add("Gallery " + i);
		}
		return titles;
	}
}
