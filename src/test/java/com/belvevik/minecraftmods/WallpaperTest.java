/*
 * Runs per gallery and covers Set as wallpaper from both menus. Storage permission is asked for
 * first, with code 2, after a rationale dialog where the system asks for one, and nothing more
 * happens on denial. Once granted, the shown photo is copied into the public pictures folder,
 * registered in MediaStore and offered to a set-as chooser. Where no app takes that chooser, the
 * picker opens from KitKat on; below it WallpaperManager sets the photo directly, with a toast for
 * success or failure. PathMediaStore and two WallpaperManager shadows act as the phone's services.
 */
package com.belvevik.minecraftmods;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Set as wallpaper, from the options menu and from the context menu. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WallpaperTest {

	/**
	 * The one permission that every request in these tests names.
	 */
	private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

	@ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
	public static List<Object[]> parameters() {
		return Galleries.parameters();
	}

	/**
	 * Stands in for the phone's MediaStore under the older storage rule, which the screens follow
	 * and a target SDK of 28 keeps: a row is found and inserted by the file's path in _data.
	 * Robolectric's own MediaStore refuses _data.
	 */
	public static class PathMediaStore extends ContentProvider {
		/**
		 * Inserted paths in order; a row's id is its position plus one, so the first insert gets
		 * id 1 and the second id 2.
		 */
		private final List<String> paths = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Only the _data value is kept; other columns are ignored.
			paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
			// Ids start at 1 because size is read after the add.
			return ContentUris.withAppendedId(uri, paths.size());
		}

		/** Answers the screens' one query, by _data. */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID});
			// Reads the first selection argument as the file path; an unknown path gives an empty
			// cursor with only the _ID column.
			if (paths.contains(args[0])) {
				// indexOf plus one gives back the id that insert handed out for that path.
				cursor.addRow(new Object[] {paths.indexOf(args[0]) + 1});
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// The remaining operations return neutral values: no type, and zero rows changed.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Stands in for the phone's WallpaperManager: Robolectric's own cannot load on SDK 35, as it
	 * names a class that SDK 36 brings. It keeps the picture it is given.
	 */
	@Implements(WallpaperManager.class)
	public static class PhoneWallpaperManager {
		/**
		 * Static because Robolectric creates the shadow itself; the test reads the picture after
		 * the screen sets it.
		 */
		static Bitmap wallpaper;

		@Implementation
		protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
			// Decoding the stream lets the test compare pixels with the asset.
			wallpaper = BitmapFactory.decodeStream(data);
			return 1;
		}
	}

	/** A WallpaperManager that refuses the picture. */
	@Implements(WallpaperManager.class)
	public static class FailingWallpaperManager {
		@Implementation
		protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
			// Throwing IOException is the failure that the screen is expected to report with a
			// "Failed to set wallpaper" toast.
			throw new IOException("the picture was refused");
		}
	}

	private final int gallery;
	/**
	 * The application whose package manager and granted permissions the tests change.
	 */
	private final Application application = RuntimeEnvironment.getApplication();

	public WallpaperTest(int gallery, String name) {
		this.gallery = gallery;
	}

	@Before
	public void installMediaStore() {
		// Registers PathMediaStore under MediaStore's authority before each test, so the screens'
		// inserts and queries reach it.
		Robolectric.setupContentProvider(PathMediaStore.class, MediaStore.AUTHORITY);
	}

	private static File picture(String name) {
		// The test expects copies in a fixed subfolder of the public Pictures folder, under the
		// file name given.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Minecraft Mods/" + name);
	}

	/** Makes the set-as chooser, and any other chooser, find no app. */
	private void noAppTakesTheChooser() {
		// With activity checks on, starting an intent that nothing resolves fails, so the chooser
		// finds no app; only intents given a ResolveInfo can start.
		shadowOf(application).checkActivities(true);
	}

	/** Asserts that the screen copied the photo to the picture and offered it to the set-as chooser. */
	private void assertOfferedToSetAs(AndromoActivity screen, int photo, String name, long mediaId) throws Exception {
		// The copy must hold the asset's exact bytes.
		assertArrayEquals(Galleries.assetBytes(screen, gallery, photo), Files.readAllBytes(picture(name).toPath()));
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Set picture as", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
		// The data is the MediaStore row of the copy: a mediaId of 1, from the first insert, gives
		// the external images URI with id 1 appended.
		assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId), setAs.getData());
		assertEquals("image/*", setAs.getType());
		int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
		// Masks the two grants, so other flags on the intent do not affect the check.
		assertEquals(grants, setAs.getFlags() & grants);
		List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("AnalyticsTracker");
		// The last AnalyticsTracker log line carries the event with the asset path as label;
		// gallery 0, photo 1 ends in gallery_0/green_square.png.
		assertEquals("Photo / Set picture as / " + Galleries.assetPath(gallery, photo), events.get(events.size() - 1).msg);
	}

	@Test
	public void asksForStorageThenOffersTheShownPhotoToTheSetAsChooserFromEitherMenu() throws Exception {
		AndromoActivity screen = Galleries.open(gallery, null);
		// Swipes to photo 1, so the shown photo, not the first, must be the one copied.
		Galleries.swipeToNext(screen.findViewById(R.id.pager));
		shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
		// Without the permission the click only asks for it, with request code 2.
		assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
		assertArrayEquals(STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
		// Robolectric records the permission request as a started activity; once it is taken,
		// nothing else was started.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
		assertNull(shadowOf(screen).getNextStartedActivity());

		shadowOf(application).grantPermissions(STORAGE);
		// The result with the same code 2 and a grant carries on to the copy and the chooser.
		screen.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
		// The first copy is wallpaper.png and gets MediaStore id 1.
		assertOfferedToSetAs(screen, 1, "wallpaper.png", 1);

		assertTrue(Galleries.longPressShownPhoto(screen).contains("Set as wallpaper"));
		Galleries.chooseInContextMenu("Set as wallpaper");
		// A second set writes wallpaper1.png instead of overwriting the first, and gets id 2 from
		// the second insert.
		assertOfferedToSetAs(screen, 1, "wallpaper1.png", 2);
	}

	@Test
	public void rationaleDialogAsksForStorageOnOkAndDoesNothingOnCancel() {
		// Makes the screen show its explanation dialog before asking.
		shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
		AndromoActivity screen = Galleries.open(gallery, null);
		shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.file_save_permission_request),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// Cancel must close the dialog without any permission request.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(screen).getLastRequestedPermission());

		shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
	}

	@Test
	public void deniedStorageDoesNothingMore() {
		AndromoActivity screen = Galleries.open(gallery, null);
		shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
		// On denial nothing is started and no copy is written.
		screen.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(picture("wallpaper.png").exists());
	}

	@Test
	public void whereNoAppTakesTheChooserTheSystemWallpaperPickerOpens() {
		noAppTakesTheChooser();
		// Under activity checks, only an intent with a ResolveInfo can start, so giving one to
		// ACTION_SET_WALLPAPER leaves the picker as the only path that succeeds.
		ResolveInfo picker = new ResolveInfo();
		picker.activityInfo = new ActivityInfo();
		picker.activityInfo.packageName = "android";
		picker.activityInfo.name = "WallpaperPicker";
		shadowOf(application.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
		// Granted ahead, so the click goes straight to setting the wallpaper.
		shadowOf(application).grantPermissions(STORAGE);
		AndromoActivity screen = Galleries.open(gallery, null);
		shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
		assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(screen).getNextStartedActivity().getAction());
	}

	@Test
	@Config(shadows = PhoneWallpaperManager.class)
	public void beforeKitKatThePhotoIsSetDirectlyAndOnlyThisScreensChangeShowsTheToast() throws Exception {
		noAppTakesTheChooser();
		shadowOf(application).grantPermissions(STORAGE);
		AndromoActivity screen = Galleries.open(gallery, null);
		// A wallpaper change that the screen did not start must show no toast.
		screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());

		// SDK_INT is lowered by reflection after the screen is created, so only the set path sees
		// Jelly Bean MR2: from Eclair on and below KitKat, where the screen sets the photo itself.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR2);
		shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
		byte[] asset = Galleries.assetBytes(screen, gallery, 0);
		// PhoneWallpaperManager kept the decoded picture, which must match the first photo's
		// pixels.
		assertTrue(PhoneWallpaperManager.wallpaper.sameAs(BitmapFactory.decodeByteArray(asset, 0, asset.length)));
		// Two change broadcasts after one set must give a single toast: the screen answers only
		// the change it asked for, and only once.
		for (int i = 0; i < 2; i++) {
			screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(shadows = FailingWallpaperManager.class)
	public void failureToSetDirectlyShowsFailedToSetWallpaper() {
		noAppTakesTheChooser();
		shadowOf(application).grantPermissions(STORAGE);
		AndromoActivity screen = Galleries.open(gallery, null);
		// The same SDK lowering as above, here with the shadow that throws.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR2);
		shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
		assertEquals("Failed to set wallpaper", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unsupportedDeviceOffersTheEntryInNeitherMenu() {
		// The manufacturer that DeviceCapabilities treats as unable to set a wallpaper.
		ShadowBuild.setManufacturer("Amazon");
		AndromoActivity screen = Galleries.open(gallery, null);
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		// The options menu must lack the item entirely, not only hide it.
		assertNull(menu.findItem(R.id.set_as_wallpaper));
		assertFalse(Galleries.longPressShownPhoto(screen).contains("Set as wallpaper"));
	}
}
