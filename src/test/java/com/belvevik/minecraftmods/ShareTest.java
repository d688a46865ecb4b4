package com.belvevik.minecraftmods;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

/** A photo goes to another app through the chooser. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ShareTest {

	@ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
	public static List<Object[]> parameters() {
		return Galleries.parameters();
	}

	private final int gallery;

	public ShareTest(int gallery, String name) {
		this.gallery = gallery;
	}

	@Before
	public void forgetFileProviderRoots() throws Exception {
		Galleries.forgetFileProviderRoots();
	}

	/** Asserts that the screen started the share chooser for a copy of the photo; returns its URI. */
	private Uri assertSharedPhoto(AndromoActivity screen, int photo) throws Exception {
		// Takes the next started intent off Robolectric's queue, so each call consumes one share.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share using", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The test expects this authority for the app's FileProvider.
		assertEquals("com.belvevik.minecraftmods.provider", uri.getAuthority());
		byte[] asset = Galleries.assetBytes(screen, gallery, photo);
		// Reading through the content resolver checks that the URI resolves through the provider,
		// not only that a file exists.
		try (InputStream in = screen.getContentResolver().openInputStream(uri)) {
			assertArrayEquals(asset, in.readAllBytes());
		}
		// The URI's last segment is expected to be the copy's file name, directly under the files
		// folder.
		assertArrayEquals(asset, Files.readAllBytes(new File(screen.getFilesDir(), uri.getLastPathSegment()).toPath()));
		return uri;
	}

	@Test
	public void shareActionSendsACopyOfTheShownPhoto() throws Exception {
		AndromoActivity screen = Galleries.open(gallery, null);
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		MenuItemImpl share = (MenuItemImpl) menu.findItem(R.id.share);
		// requiresActionButton holds for an item always shown in the bar rather than in the
		// overflow.
		assertTrue(share.requiresActionButton());
		assertEquals(R.drawable.ic_share_black_24dp, shadowOf(share.getIcon()).getCreatedFromResId());
		shadowOf(screen).clickMenuItem(R.id.share);
		assertSharedPhoto(screen, 0);
	}

	@Test
	public void longPressOnThePhotoOffersShareThatDoesTheSame() throws Exception {
		AndromoActivity screen = Galleries.open(gallery, null);
		assertTrue(Galleries.longPressShownPhoto(screen).contains("Share"));
		Galleries.chooseInContextMenu("Share");
		assertSharedPhoto(screen, 0);
	}

	@Test
	public void sharingTwoPhotosGivesTwoFilesEachWithItsOwnPhoto() throws Exception {
		AndromoActivity screen = Galleries.open(gallery, null);
		shadowOf(screen).clickMenuItem(R.id.share);
		Uri first = assertSharedPhoto(screen, 0);
		// Moves to photo 1 so the second share is of a different photo.
		Galleries.swipeToNext(screen.findViewById(R.id.pager));
		shadowOf(screen).clickMenuItem(R.id.share);
		Uri second = assertSharedPhoto(screen, 1);
		// Different URIs, with the first still reading photo 0's bytes, show that the second share
		// did not overwrite the first copy.
		assertNotEquals(first, second);
		try (InputStream in = screen.getContentResolver().openInputStream(first)) {
			assertArrayEquals(Galleries.assetBytes(screen, gallery, 0), in.readAllBytes());
		}
	}

	@Test
	public void shareFromTheMenuThatCannotCopyThePhotoStartsNothing() throws Exception {
		AndromoActivity screen = Galleries.open(gallery, null);
		File files = screen.getFilesDir();
		// A plain file in place of the files folder: the copy cannot be written, as on a full store.
		assertTrue(files.delete() && files.createNewFile());
		shadowOf(screen).clickMenuItem(R.id.share);
		// Null means no chooser was started after the failed copy.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
