/*
 * Shows a swipeable full-screen viewer over photos stored as assets, whose file names, titles and
 * captions come from three parallel string arrays. A FragmentStatePagerAdapter builds one
 * PhotoViewerFragment per page and keeps weak references to live fragments, so the activity can
 * push caption visibility to them as pages scroll or the captions option is toggled. That
 * visibility survives recreation through the "CaptionState" saved-state key. Share and
 * set-as-wallpaper actions, reachable from both the options menu and a context menu, first copy
 * the current asset to a file: private storage exposed through FileProvider for sharing, and the
 * public Pictures folder plus MediaStore for "set as". Setting a wallpaper first needs
 * write-storage permission, requested with code 2, and a receiver registered in onCreate and
 * unregistered in onDestroy confirms a direct wallpaper change with a toast.
 */
package com.belvevik.minecraftmods;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belvevik.minecraftmods.ads.AdConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Photogallery_1593936681_1d0da138d9_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Static, so one helper is shared by every instance of this activity; isParentReachable
	 * consults it with the "material" key.
	 */
	private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;
	int pendingIndex = -1;
	/**
	 * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
	 */
	private boolean useIntentIndex = true;
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
	/**
	 * Registered in onCreate and unregistered in onDestroy; those two calls must stay paired.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Set just before a direct WallpaperManager.setStream call and cleared by the receiver or on
	 * failure, so the success toast only appears while a change started here is pending.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Caption state handed to new fragments in getItem; it starts from captionsEnabled and is
	 * restored from "CaptionState".
	 */
	private boolean captionsVisible = captionsEnabled;
	private ViewerSettings viewerSettings = null;
	/**
	 * Set to 2 by checkStoragePermission; onRequestPermissionsResult matches on that same value.
	 */
	private int permissionRequestCode;

	/**
	 * Titles and captions are read by the same index as photo_files, so those arrays need at least
	 * as many entries as photo_files.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Maps a position to a weak reference of the fragment last attached there; entries are
		 * cleared but never removed, so a lookup can return a reference whose get() is null.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentCache;

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();
		}

		@Override
		public final int getCount() {
			// Reads the array on every call, so the page count follows the resource.
			return getResources().getStringArray(R.array.Photogallery_1593936681_1d0da138d9_photo_files).length;
		}

		@Override
		public final Fragment getItem(int i) {
			Resources res = getResources();
			if (res == null) {
				return null;
			}
			String[] fileNames = res.getStringArray(R.array.Photogallery_1593936681_1d0da138d9_photo_files);
			String[] titles = res.getStringArray(R.array.Photogallery_1593936681_1d0da138d9_photo_titles);
			String[] captions = res.getStringArray(R.array.Photogallery_1593936681_1d0da138d9_photo_captions);
			if (fileNames != null && titles != null && captions != null) {
				// The asset path joins the gallery folder and file name, e.g. "cat.jpg" becomes
				// "Photogallery_1593936681_1d0da138d9/gallery_5/cat.jpg"; passing the current
				// captionsVisible makes recreated pages match the toggle.
				return PhotoViewerFragment.newInstance("Photogallery_1593936681_1d0da138d9/gallery_5/" + fileNames[i], titles[i], captions[i],
						captionsVisible, viewerSettings);
			}
			return null;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// The base class returns the fragment already attached at this position or creates one
			// through getItem; either way the cache entry is refreshed below.
			Object ret = super.instantiateItem(container, position);
			if (ret != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) ret;
				WeakReference<Fragment> existingRef = this.fragmentCache.get(position);
				if (existingRef != null) {
					// Drops the reference to the previous fragment for this slot before the new
					// one is stored.
					existingRef.clear();
				}
				this.fragmentCache.put(position, new WeakReference(fragment));
			}
			return ret;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// The map key stays and only its reference is cleared, so the caption loop in
			// onOptionsItemSelected skips destroyed pages.
			WeakReference<Fragment> existingRef = this.fragmentCache.get(position);
			if (existingRef != null) {
				existingRef.clear();
			}
		}
	}

	final class WallpaperSetReceiver extends BroadcastReceiver {
		private WallpaperSetReceiver() {}

		@Override
		public final void onReceive(Context context, Intent intent) {
			// ACTION_WALLPAPER_CHANGED arrives for any wallpaper change; the flag limits the toast
			// to a change this activity started, and clearing it prevents a second toast.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Both the page being left and the one sliding in get the current state without animation,
		// so a neighbour never shows the wrong caption while dragging.
		updateFragmentCaptions(position, captionsVisible, false);
		updateFragmentCaptions(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int position) {
		this.viewPager.activeView = null;
		updateFragmentCaptions(position, captionsVisible, false);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Photogallery_1593936681_1d0da138d9_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected int getDetailOverridesResId() {
		int overridesId = super.getDetailOverridesResId();
		// The two unpinned detail styles map to their pinned counterparts, e.g. UnpinnedNoImage
		// becomes PinnedNoImage; any other style passes through unchanged.
		if (overridesId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			overridesId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (overridesId == R.style.DetailOverrides_UnpinnedNoImage) {
			overridesId = R.style.DetailOverrides_PinnedNoImage;
		}
		return overridesId;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return navigationHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int currentItem = this.viewPager.getCurrentItem();
		// Falls back to the default handling when there is no current page to act on.
		if (currentItem == -1) {
			return super.onContextItemSelected(item);
		}
		boolean handled = true;
		// Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share; group
		// 2 is consumed without action.
		switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					checkStoragePermission();
					break;
				}
				break;
			case 2:
				break;
			case 3:
				if (shareEnabled) {
					Intent shareIntent = createShareChooser(currentItem);
					// A null chooser means the copy failed; nothing is started, but the item still
					// counts as handled.
					if (shareIntent != null) {
						startActivity(shareIntent);
						break;
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Photogallery_1593936681_1d0da138d9_activity_title);
		// Without a saved state, captionsEnabled is used. A saved bundle missing the key falls
		// back to true.
		this.captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
		this.viewerSettings = ViewerSettings.getInstance(this);
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered for the whole activity lifetime; onDestroy unregisters it.
		registerReceiver(this.wallpaperReceiver, intentFilter);
		this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		this.viewPager = findViewById(R.id.pager);
		// 16 dp at density 2.0 gives a 32 px page margin.
		this.viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
		this.viewPager.setAdapter(this.pagerAdapter);
		this.viewPager.setOnPageChangeListener(this);
		// A missing extra or a value of -1 leaves the pager on its first page; setCurrentItem with
		// false jumps there without a scroll animation.
		if (useIntentIndex) {
			Bundle extras = getIntent().getExtras();
			int indexPosition = -1;
			if (extras != null) {
				indexPosition = extras.getInt("index_position", -1);
			}
			if (indexPosition != -1) {
				this.viewPager.setCurrentItem(indexPosition, false);
			}
		}
		// onDelayedAdLoad repeats this same call into the same layout.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout),
				AdConfig.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		// Each entry's group id is what onContextItemSelected switches on; the item ids are all 0.
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		// The inflated menu holds captions and set-as-wallpaper entries; each is removed when its
		// feature is off.
		if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
		if (shareEnabled) {
			// Share is not in the inflated menu; it is added here with R.id.share so
			// onOptionsItemSelected can match it.
			MenuItem menuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (menuItem != null) {
				// Keeps share in the toolbar rather than the overflow.
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (menuItem != null) {
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout),
				AdConfig.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(this.wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.captions:
				// Flipping this shared state also affects getItem, so pages created later match
				// the toggle.
				this.captionsVisible = !this.captionsVisible;
				int currentItem = this.viewPager.getCurrentItem();
				// Only the visible page animates; the loop below applies the state instantly to
				// every other fragment still alive in the cache.
				updateFragmentCaptions(currentItem, this.captionsVisible, true);
				for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
					Fragment cached = null;
					WeakReference<Fragment> reference = this.pagerAdapter.fragmentCache.get(i);
					if (reference != null) {
						cached = reference.get();
					}
					PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
					// Skips the current page, already updated above, and slots whose fragment has
					// been destroyed.
					if (i != currentItem && fragment != null) {
						fragment.setCaptionVisible(this.captionsVisible, false);
					}
				}
				return true;
			case R.id.set_as_wallpaper:
				// The wallpaper is set only after write-storage access is confirmed or granted.
				checkStoragePermission();
				return true;
			case R.id.share:
				Intent shareChooser = createShareChooser(this.viewPager.getCurrentItem());
				if (shareChooser != null) startActivity(shareChooser);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 2 is the code checkStoragePermission requests with; a denial does nothing.
		if (requestCode == 2) {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsWallpaper(viewPager.getCurrentItem());
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Repeats the onCreate read with the same key and the same default of visible.
			this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Saves the toggle under the key that onCreate and onRestoreInstanceState read.
			outState.putBoolean("CaptionState", this.captionsVisible);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	/**
	 * Three outcomes: if permission is already granted, the current page becomes the wallpaper at
	 * once; if Android asks for a rationale, a dialog is shown and the request follows only its OK
	 * button; otherwise the request is made directly. The answer arrives in
	 * onRequestPermissionsResult.
	 */
	private void checkStoragePermission() {
        permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionRationale(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// ... Positive button clicked
								if (which == DialogInterface.BUTTON_POSITIVE) {
									// Cancel shares this listener, so only BUTTON_POSITIVE leads
									// to a request; cancelling ends the flow.
									ActivityCompat.requestPermissions(Photogallery_1593936681_1d0da138d9_Content.this,
											new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
											permissionRequestCode);
								}
							}
						});
			} else {

				// No explanation needed, we can request the permission.

				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						permissionRequestCode);
			}
		} else {
			setAsWallpaper(viewPager.getCurrentItem());
		}
	}

	private Uri prepareImageUri(int position, boolean forWallpaper) {
		Uri destUri = null;
		Uri sourceUri = null;
		File destFile = null;
		String prefix = "image";
		String assetPathName = getPhotoAssetPath(position);
		if (assetPathName == "") {
			return null;
		}
		sourceUri = Uri.parse(assetPathName);
		if (sourceUri != null) {
			String lastPathSegment = sourceUri.getLastPathSegment();
			int dotIndex = lastPathSegment.lastIndexOf(".");
			String suffix = lastPathSegment.substring(dotIndex);
			// For a wallpaper, asset "cat.png" gives prefix "wallpaper" and suffix ".png", so
			// files are named wallpaper.png, wallpaper1.png and so on; otherwise the full last
			// segment, extension included, becomes the prefix.
			if (forWallpaper) {
				prefix = "wallpaper";
				if (lastPathSegment != null && !"".equals(lastPathSegment)) {
					dotIndex = lastPathSegment.lastIndexOf(".");
					suffix = lastPathSegment.substring(dotIndex);
				} else {
					suffix = ".jpg";
				}
			} else if (lastPathSegment != null && !"".equals(lastPathSegment)) {
				prefix = lastPathSegment;
			} else {
				suffix = ".jpg";
			}
			File picturesDir;
			// API 8 and above ask the platform for the public Pictures directory; older versions
			// build the same path by hand under external storage.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Minecraft Mods");
			} else {
				picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Minecraft Mods");
			}
			if (!picturesDir.exists()) {
				// mkdirs also creates missing parents; its result is not checked, so a failure
				// surfaces as an IOException from the copy below.
				picturesDir.mkdirs();
			}
			String savePath = picturesDir.getAbsolutePath();
			if (savePath != null) {
				savePath = uniqueFileUrl(savePath, prefix, suffix);
			}
			if (savePath != null) {
				destUri = Uri.parse(savePath);
				if (destUri != null) {
					destFile = new File(destUri.getPath());
				}
			}
			if (destFile != null) {
				try {
					copyAssetToFile(getResources().getAssets().openFd(assetPathName), destFile);
					// Asks the media scanner to index the new file so gallery apps can show it.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
				} catch (IOException e2) {
					e2.printStackTrace();
					// Removes the partial copy after a failed write.
					destFile.delete();
				}
			}
		}
		return destUri;
	}

	/**
	 * Looks the file up in MediaStore by its _data path and returns the images content Uri with
	 * that row's id appended, e.g. id 42 gives a Uri ending in /42. With no row yet, an existing
	 * file gets a new row inserted and that Uri is returned; a missing file gives null.
	 */
	private static Uri getMediaUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{filePath}, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			cursor.close();
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		}
		if (cursor != null) cursor.close();
		if (imageFile.exists()) {
			ContentValues values = new ContentValues();
			values.put("_data", filePath);
			return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} else {
			return null;
		}
	}

	private static String uniqueFileUrl(String basePath, String prefix, String extension) {
		String fileName = prefix + extension;
		File f = new File(basePath, fileName);
		int i = 0;
		// Append a growing counter until the name is free
		while (f.exists()) {
			i++;
			fileName = prefix + i + extension;
			f = new File(basePath, fileName);
		}
		return "file://" + basePath + File.separator + fileName;
	}

	/**
	 * Out-of-range positions, such as position + 1 on the last page, are ignored. instantiateItem
	 * returns the attached fragment or creates one, and it also refreshes the weak cache.
	 */
	private void updateFragmentCaptions(int position, boolean visible, boolean animate) {
		if (position >= 0 && position < this.pagerAdapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.viewPager, position);
			if (fragment != null) {
				fragment.setCaptionVisible(visible, animate);
			}
		}
	}

	/**
	 * Copies through an 8 KB buffer until read returns -1. The copied flag decides who closes the
	 * streams: after a failure the finally block closes them and the exception propagates, after
	 * success the block below closes them, so each path closes them once.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File destFile) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		boolean copied = false;
		try {
			byte[] buffer = new byte[8192];
			int numRead;
			is = new BufferedInputStream(afd.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(destFile));
			while (true) {
				numRead = is.read(buffer);
				if (numRead == -1) {
					break;
				}
				os.write(buffer, 0, numRead);
			}
			copied = true;
		} catch(IOException ie){
			ie.printStackTrace();
			throw ie;
		}
		finally{
			// After a failure, close whatever was opened before rethrowing
			if (!copied) {
				try {
					if (is != null) {
						is.close();
					}
					if (os != null) {
						os.close();
					}
				}catch(IOException ioe){
					ioe.printStackTrace();
					throw ioe;
				}
			}
		}
		try {
			if (is != null) {
				is.close();
			}
			if (os != null) {
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	private void showPermissionRationale(String message, DialogInterface.OnClickListener ok) {
		// The same listener handles OK and Cancel; callers tell them apart by the which argument.
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, ok).setNegativeButton(android.R.string.cancel, ok).create().show();
	}

	/**
	 * Copies the asset into the app's private files directory under the current millisecond time
	 * plus the asset's extension, e.g. 1234.png. It returns an ACTION_SEND intent whose stream is
	 * a FileProvider Uri; any exception during the copy or Uri creation yields null.
	 */
	private Intent createShareIntent(int position) {
		if (!shareEnabled) {
			return null;
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
		String assetPathName = getPhotoAssetPath(position);
        if (assetPathName != "") {
            final int dotIndex = assetPathName.lastIndexOf(".");
            final String extension = assetPathName.substring(dotIndex);
            final String uniqueName = System.currentTimeMillis() + extension;
            String tempFilePath = getFilesDir() + "/"+uniqueName;
            File file = new File(tempFilePath);
            // try-with-resources closes both streams whether the copy succeeds or throws.
            try (InputStream stream = getAssets().open(assetPathName);
                 FileOutputStream fOutstream = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = stream.read(buffer, 0, buffer.length)) > 0){
                    fOutstream.write(buffer, 0, length);
                }
                // The authority is the package name plus ".provider"; an exception from this call
                // is also caught and turned into null.
                Uri shareableUri = FileProvider.getUriForFile(getApplicationContext(),getPackageName()+".provider",file);
                // Lets the receiving app read the private file through the Uri.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareableUri);
                return shareIntent;
            } catch (Exception e) {
                return null;
            }
        }
		return null;
	}

	/**
	 * Returns null when sharing is disabled or the copy fails. Both menu paths check for
	 * this.
	 */
	private Intent createShareChooser(int position) {
		if (!shareEnabled) {
			return null;
		}
		Intent shareIntent = createShareIntent(position);
		if (shareIntent != null) {
			return Intent.createChooser(shareIntent, getString(R.string.share_using));
		} else {
			return null;
		}
	}

	/**
	 * Returns "" for an out-of-range position or an empty file name, and callers treat "" as no
	 * photo. For example, position 0 with fileNames[0] "cat.jpg" gives ".../gallery_5/cat.jpg".
	 */
	private String getPhotoAssetPath(int position) {
		Resources res = getResources();
		String[] fileNames = res
				.getStringArray(R.array.Photogallery_1593936681_1d0da138d9_photo_files);
		if (position < 0 || position >= fileNames.length) {
			return "";
		}
		String fileName = fileNames[position];
		if ("".equals(fileName)) {
			return "";
		}
		return "Photogallery_1593936681_1d0da138d9/gallery_5/" + fileName;
	}

	/**
	 * Below Gingerbread, unless WallpaperSupport prefers the chooser, the asset stream goes
	 * straight to WallpaperManager; otherwise setAsPicture hands the image to a "set as" app.
	 */
	private void setAsWallpaper(int position) {
		if (!wallpaperEnabled) {
			return;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
				&& !WallpaperSupport.prefersSetAsChooser()) {
			String assetPathName = getPhotoAssetPath(position);
			if (assetPathName != "") {
				try {
					// Set before setStream so the wallpaper-changed broadcast finds it and shows
					// the success toast; reset on failure.
					wallpaperPending = true;
					InputStream assetStream = getResources().getAssets().open(assetPathName);
					// The inner finally closes the asset stream whether or not setStream throws.
					try { WallpaperManager.getInstance(this).setStream(assetStream); } finally { assetStream.close(); }
					getActivityTitleForAnalytics();
					AnalyticsTracker.trackEvent("Photo", "Set as wallpaper",
							assetPathName);
				} catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		} else {
			setAsPicture(position);
		}
	}

	/**
	 * Copies the asset to public storage, resolves its MediaStore Uri and opens an
	 * ACTION_ATTACH_DATA chooser for apps that can use the image. wallpaperEnabled is true past
	 * the first check, so the copy is named like a wallpaper file.
	 */
	private void setAsPicture(int position) {
		if (!wallpaperEnabled) {
			return;
		}
		String assetPathName = getPhotoAssetPath(position);
		if (assetPathName == "") {
			return;
		}
		Uri assetUri = prepareImageUri(position, wallpaperEnabled);
		File imageFile = new File(assetUri.getPath());
		Uri contentUri = getMediaUri(this, imageFile);
		// A null Uri, meaning the copy was neither found in nor added to MediaStore, ends the
		// method without starting anything.
		if (contentUri != null) {
			Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
			intent.setDataAndType(contentUri, "image/*");
			intent.putExtra("mimeType", "image/*");
			// Lets the chosen app open the media Uri.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
			// NEW_TASK starts the chooser in a task of its own.
			chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivityTitleForAnalytics();
			AnalyticsTracker.trackEvent("Photo", "Set picture as",
					assetPathName);
			try {
				startActivity(chooserIntent);
			} catch (ActivityNotFoundException e) {
				// If no app can take the chooser, a custom handler from WallpaperSupport is tried
				// first, then a direct WallpaperManager write like the one in setAsWallpaper.
				if (WallpaperSupport.hasCustomHandler()) {
					WallpaperSupport.openCustomHandler(this);
				} else {
					try {
						if (assetPathName != "") {
							try {
								wallpaperPending = true;
								InputStream assetStream = getResources().getAssets().open(assetPathName);
								try { WallpaperManager.getInstance(this).setStream(assetStream); } finally { assetStream.close(); }
								getActivityTitleForAnalytics();
								AnalyticsTracker.trackEvent("Photo", "Set as wallpaper",
										assetPathName);
							} catch (IOException e2) {
								wallpaperPending = false;
								Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							}
						}
					} catch (NullPointerException e3) {
						// Nothing more can be done here
					}
				}
			}
		}
	}
}
