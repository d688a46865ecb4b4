/*
 * Shows a swipeable gallery of photos bundled as app assets, one PhotoViewerFragment per page,
 * with menu actions to toggle captions, share the current photo or set it as wallpaper. File
 * names, titles and captions come from three parallel string-array resources indexed by page
 * position, and each asset path is the fixed gallery folder plus the listed file name. Caption
 * visibility is one activity-wide flag, saved across recreation and pushed to live fragments
 * through weak references kept by the pager adapter. Setting a wallpaper first checks the storage
 * write permission with request code 2. It then either hands an exported copy to a system chooser
 * or streams the asset into WallpaperManager, and a broadcast receiver confirms the change.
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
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

/**
 * Acts as its own pager listener so that scrolls and selections can resync captions on the
 * fragments that come into view.
 */
public class Photogallery_1593921698_3e4021cdd0_Content extends AndromoActivity 
	implements ViewPager.OnPageChangeListener
{	
	/**
	 * Static and shared by all instances; only isParentReachable consults it.
	 */
	private static AndromoActivity.NavigationHelper parentNavigator = new AndromoActivity.NavigationHelper();
	
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;
	int selectedPosition = -1;

	/**
	 * When true, onCreate jumps to the page given by the launching intent's index_position extra.
	 */
	private boolean useIntentIndex = true;
	/**
	 * Evaluated once per instance; when false the wallpaper menu and context entries are not
	 * offered, and setAsWallpaper and setPictureAs do nothing.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	private boolean captionsAvailable = true;
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
	/**
	 * Set just before this screen writes a wallpaper, so the receiver shows its toast only for
	 * changes started here; cleared by the receiver or when the write fails.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Starts from captionsAvailable, is replaced from saved state in onCreate and
	 * onRestoreInstanceState, and is flipped by the captions menu item.
	 */
	private boolean captionsVisible = captionsAvailable;
	private ViewerSettings viewerSettings = null;
	
	/**
	 * Always set to 2 before a permission request; onRequestPermissionsResult matches on that same
	 * literal.
	 */
	private int storagePermissionRequestCode;
	
	/**
	 * Registered for ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy; changes
	 * made elsewhere are ignored because wallpaperPending stays false.
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	
	/**
	 * Builds page fragments on demand from the resource arrays and records the live fragment for
	 * each position, so a caption toggle can reach pages other than the current one.
	 */
	public final class PhotoPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
		/**
		 * Keys are page positions; the values are weak, so the map never keeps a destroyed
		 * fragment alive.
		 */
		Map<Integer, WeakReference <android.support.v4.app.Fragment> > fragmentRefs =
				new HashMap<Integer, WeakReference <android.support.v4.app.Fragment> >();
		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// The super call returns the fragment already held for this position when there is
			// one, so the map records the instance the pager actually shows;
			// updateFragmentCaptions relies on this lookup.
			Object fragment = super.instantiateItem(container, position);
			if (fragment != null) {
				// Create an entry in the map of position to weak Fragment references
				PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
				WeakReference<Fragment> wref = fragmentRefs.get(position);
				// Clearing the old reference before replacing it stops a stale entry from pointing
				// at an earlier fragment.
				if (wref != null) wref.clear();
				fragmentRefs.put(position, new WeakReference<Fragment>(photoFragment));
			}
			return fragment;
		}
		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Clear the weak reference to the destroyed fragment
			WeakReference<Fragment> wref = fragmentRefs.get(position);
			// The map entry is kept, but get() on it now returns null, which the captions loop
			// treats as no fragment.
			if (wref != null) wref.clear();
		}
		public PhotoPagerAdapter(android.support.v4.app.FragmentManager fm) {
			super(fm);
		}

		@Override
		public final int getCount() {
			// The page count is the length of the file-name array; titles and captions are read at
			// the same index, so those arrays need at least as many entries.
			return getResources().getStringArray(R.array.Photogallery_1593921698_3e4021cdd0_photo_files).length;
		}

		@Override
		public final android.support.v4.app.Fragment getItem(int position) {
			Resources r = getResources();
			if (r != null) {
					
				String[] pathArray = r.getStringArray(R.array.Photogallery_1593921698_3e4021cdd0_photo_files);
				String[] titleArray = r.getStringArray(R.array.Photogallery_1593921698_3e4021cdd0_photo_titles);
				String[] captionArray = r.getStringArray(R.array.Photogallery_1593921698_3e4021cdd0_photo_captions);
				if (pathArray != null && titleArray != null && captionArray != null) {
					// Same path form that getPhotoPath builds for the export, share and wallpaper
					// actions.
					String path = "Photogallery_1593921698_3e4021cdd0/gallery_0/" + pathArray[position];
					// Passing the current flag means a page created after a toggle already matches
					// the others.
					return PhotoViewerFragment.newInstance(path, titleArray[position], captionArray[position], captionsVisible, viewerSettings);
				}
			}
			return null;
		}
	}
	
	private Uri exportPhoto(int position, boolean isWallpaper) {
		Uri uri = null;
		String assetPath = getPhotoPath(position);
		File imageFile = null;
		if (assetPath != "") {
			Uri fileUri = Uri.parse(assetPath);
			if (fileUri != null) {
				String filePath = fileUri.getLastPathSegment();
				// The extension keeps its dot: an asset named sunset.png gives .png.
				String extension = filePath.substring(filePath.lastIndexOf("."));
				String filename = "image";
				if (isWallpaper) {
					if (filePath != null && !"".equals(filePath)) {
						extension = filePath.substring(filePath.lastIndexOf("."));
						filename = "wallpaper";
					} else {
						filename = "wallpaper";
						extension = ".jpg";
					}
				} else {
					if (filePath != null && !"".equals(filePath)) {
						filename = filePath;
					} else {
						filename = "image";
						extension = ".jpg";
					}
				}
				File folder = null;
				// FROYO and later ask the platform for the public Pictures directory; older
				// versions build the same layout from the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					folder = new File( Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_PICTURES), File.separator + "Minecraft Mods");
				}
				else
				{
					folder = new File( Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Minecraft Mods");
				}
				if (!folder.exists()) {
					// mkdirs also creates any missing parent folders.
					folder.mkdirs();
				}
				String path = folder.getAbsolutePath();
				
				if (path != null) {
					path = uniqueFileUri (path, filename, extension);
				}
				if (path != null)
				{
					uri = Uri.parse(path);
					if (uri != null)
						imageFile = new File( uri.getPath() );
				}
				if (imageFile != null)
					try{
						// If the copy fails the exception is printed and the partial file deleted;
						// the uri is still returned, and getMediaStoreUri finds no file for it.
						copyAssetToFile (getResources().getAssets().openFd(assetPath), imageFile);
						// The scan asks the media provider to index the new file, which
						// getMediaStoreUri then looks up by path.
						sendBroadcast ( new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri) );
					}
					catch(IOException e)
					{
						e.printStackTrace();
						imageFile.delete();
					}
			}
		}
		return uri;
	}

	/**
	 * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
	 * returns its content Uri. With no matching row, it inserts one for the path if the file
	 * exists and returns whatever Uri the insert gives; if the file is missing it returns null.
	 */
	private static Uri getMediaStoreUri(Context context, File imagePath) {
        String filePath = imagePath.getAbsolutePath();

        String imageWhere = MediaStore.Images.Media.DATA + "=? ";
        String[] imageWhereParams = new String[] {filePath};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID}, 
                imageWhere, imageWhereParams, null);
        // moveToFirst is false for an empty result, which leads to the insert branch; the cursor
        // is closed on both paths.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // For row id 42 this yields EXTERNAL_CONTENT_URI followed by /42.
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) cursor.close();
            // The existence check keeps a row from being registered for a copy that failed and was
            // deleted.
            if (imagePath.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);

                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }
	
	private static String uniqueFileUri(String path, String filename, String extension)
	{
		String newFilename = filename + extension;
		File newFile = new File( path, newFilename);
		int uniqueID = 0;
		while (newFile.exists())
		{
			uniqueID++;
			newFilename = filename + uniqueID + extension;
			newFile = new File( path, newFilename );
		}
		return "file://" + path + File.separator + newFilename;
	}

	/**
	 * Sets the wallpaper at once when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it
	 * requests the permission, first showing an OK/Cancel rationale dialog when the system says
	 * one should be shown. A grant comes back through onRequestPermissionsResult, which then
	 * continues with the page that is current at that moment.
	 */
	private void checkStoragePermissionThenSetWallpaper() {
		storagePermissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED)
		{
			
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String permReqMsg = getString(R.string.file_save_permission_request);
				showConfirmDialog(permReqMsg, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialogInterface, int i) {
						// The same listener receives both buttons, so only the positive one goes
						// on to request; Cancel just closes the dialog.
						if (i == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions (
									Photogallery_1593921698_3e4021cdd0_Content.this,
									new String[]{
											Manifest.permission.WRITE_EXTERNAL_STORAGE
									},
									storagePermissionRequestCode);
						}
					}
				});
			}
			else {
				// The literal 2 equals storagePermissionRequestCode, so both branches arrive at
				// the same result case.
				ActivityCompat.requestPermissions(
						this,
						new String[]{
								Manifest.permission.WRITE_EXTERNAL_STORAGE
						},
						2);
			}
		} else {
			setAsWallpaper(viewPager.getCurrentItem());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Photogallery_1593921698_3e4021cdd0_activity_title);
		// Restore the caption visibility, if saved
		captionsVisible = savedInstanceState != null ? 
				savedInstanceState.getBoolean("CaptionState", true) : captionsAvailable;

		viewerSettings = ViewerSettings.getInstance(this);
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(wallpaperChangeReceiver, filter);
		
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager = findViewById(R.id.pager);
		// 16dp converted to pixels for the screen density, e.g. 32 pixels at density 2.0.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		viewPager.setPageMargin(margin);
		
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		if (useIntentIndex) {
			Bundle extras = getIntent().getExtras();
			int requestedPosition = -1;
			if (extras != null) {
				requestedPosition = extras.getInt("index_position", -1);
			}
			// -1 means no extra was supplied; the jump is not animated, so the viewer opens
			// directly on the chosen photo.
			if (requestedPosition != -1) {
				viewPager.setCurrentItem(requestedPosition, false);
			}
		}
		
		
		// Loads the content ad into contentAdLayout; onDelayedAdLoad repeats this call.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The captions and wallpaper items come from the inflated menu and are removed when their
		// flags are off; the share item is added in code and always shown in the action bar with
		// its icon.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		
		if (menu != null) {
			if (!captionsAvailable) {
				menu.removeItem (R.id.captions);
			}
			
			if (!wallpaperEnabled) {
				menu.removeItem (R.id.set_as_wallpaper);
			}
		}
		
		if (shareEnabled) {
			MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
			case R.id.captions:
				// XOR with true flips the flag.
				captionsVisible ^= true;
				int currentIndex = viewPager.getCurrentItem();
				// The current page animates the change; the other live pages switch without
				// animation in the loop below.
				updateFragmentCaptions(currentIndex, captionsVisible, true);
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					// Positions with no entry or a collected fragment are skipped; they pick up
					// the flag when getItem builds them again.
					WeakReference<Fragment> wref = pagerAdapter.fragmentRefs.get(i);
					PhotoViewerFragment fragment = null;
					if (wref != null) fragment = (PhotoViewerFragment) wref.get();
					if (i != currentIndex && fragment != null) {
						fragment.setCaptionVisible(captionsVisible, false);
					}
				}
				return true;
			case R.id.set_as_wallpaper:
				checkStoragePermissionThenSetWallpaper();
				return true;
			case R.id.share:
				// createShareChooser returns null when the copy fails, and then nothing is
				// started.
				Intent shareChooser = createShareChooser(viewPager.getCurrentItem());
				if (shareChooser != null) startActivity(shareChooser);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		// The group id, not the item id, marks the action: group 1 is wallpaper and group 3 is
		// share, matching onContextItemSelected.
		if (wallpaperEnabled) menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		if (shareEnabled) menu.add(3, 0, 0, R.string.photo_context_menu_share);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int position = viewPager.getCurrentItem();
		if (position != -1)
		{
			// Dispatches on the group ids set in onCreateContextMenu; each handled group returns
			// true even when its feature is off, which consumes the selection.
			switch (item.getGroupId())
			{
				case 1:
					if (wallpaperEnabled) {
						checkStoragePermissionThenSetWallpaper();
					}
					return true;
				case 2:
					return true;
				case 3:
					if (shareEnabled) {
						Intent sendIntent = createShareChooser(position);
						if (sendIntent != null) {
							startActivity(sendIntent);
						}
					}
					return true;
				default:
					return super.onContextItemSelected(item);
			}
		}
		else
			return super.onContextItemSelected(item);
	}
	
	/**
	 * Streams the asset into destFile through an 8 KB buffer, creating or truncating the file.
	 * Read or write errors are printed and rethrown to the caller; both streams are closed in
	 * finally, and an error while closing is rethrown too.
	 */
	private static void copyAssetToFile(AssetFileDescriptor srcFd, File destFile) throws IOException
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
			byte[] buffer = new byte[8*1024];
			int bytesRead;
			in = new BufferedInputStream(srcFd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destFile));
			while (( bytesRead = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, bytesRead);
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if (in != null) in.close();
				// Closing the buffered output flushes its last partial buffer, so the copy is
				// complete only after this line.
				if (out != null) out.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	private void showConfirmDialog(String prompt, DialogInterface.OnClickListener listener)
	{
		// Shows an OK/Cancel dialog with the prompt; the one listener gets both buttons and has to
		// check which was pressed.
		android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
				
		// set dialog message
		dialogBuilder
			.setMessage(prompt)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, listener);
   
		// create alert dialog
		android.support.v7.app.AlertDialog alertDialog = dialogBuilder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * Copies the asset into the app's private files directory, named after the current time in
	 * milliseconds plus the asset's extension (for example 12345.jpg). It returns an ACTION_SEND
	 * intent that carries a FileProvider Uri for the copy and grants read access to the receiver.
	 * It returns null when sharing is off, the path is empty or the copy throws.
	 */
	private Intent createShareIntent(int position) {
		Intent sendIntent = null;
		if (shareEnabled)
		{
			sendIntent = new Intent (Intent.ACTION_SEND);
			sendIntent.setType("image/*");
			String assetPath = getPhotoPath(position);
			if (assetPath != "") {
				String extension = assetPath.substring(assetPath.lastIndexOf("."));
				String filename = System.currentTimeMillis() + extension;
				File outFile = new File( getFilesDir(), filename  );
				try (InputStream is = getAssets().open(assetPath); FileOutputStream fos = new FileOutputStream( outFile ))
				{
					byte buffer[] = new byte[1024];
					int size;
					// The loop ends when a read returns 0 or -1 bytes.
					while (( size = is.read(buffer, 0, 1024) ) > 0)
						fos.write(buffer,0,size);
					// The authority is the package name plus .provider; getUriForFile throws if no
					// provider configured for that authority covers the files directory, which the
					// catch turns into null.
					Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", outFile);
					sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
					return sendIntent;
				}
				catch(Exception e)
				{
					return null;
				}
			}
		}
		return null;
	}
	
	/**
	 * Wraps the share intent in a system chooser titled with share_using; it returns null when
	 * sharing is off or the share intent could not be built.
	 */
	private Intent createShareChooser(int position)
	{
		Intent chooser = null;
		if (shareEnabled) {
			Intent shareIntent = createShareIntent(position);
			if (shareIntent != null) {
				chooser = Intent.createChooser (shareIntent, getString(R.string.share_using));
			}
		}
		return chooser;
	}
	
	/**
	 * Returns the asset path for position, or an empty string when position is outside the file
	 * array or its entry is empty; callers treat the empty string as no photo. Example: position 0
	 * with entry a.jpg gives the gallery folder plus a.jpg.
	 */
	private String getPhotoPath(int position) {
		String pathString = "";
		String[] pathArray = getResources().getStringArray(R.array.Photogallery_1593921698_3e4021cdd0_photo_files);
		if (position >= 0 && position < pathArray.length && !"".equals(pathArray[position])) {
			pathString = "Photogallery_1593921698_3e4021cdd0/gallery_0/" + pathArray[position];
		}
		return pathString;
	}
	
	/**
	 * On GINGERBREAD and later, or when WallpaperSupport prefers a chooser, it hands the photo to
	 * a system set-as chooser through setPictureAs; otherwise it streams the asset straight into
	 * WallpaperManager.
	 */
	private void setAsWallpaper(int position) {
		
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.prefersSetAsChooser()) {
				this.setPictureAs(position);
			} else {
				String assetPath = getPhotoPath (position);
				if (assetPath != "") {
					try {
						// Set before the write so the receiver recognises the broadcast that
						// follows; the catch resets it.
						wallpaperPending = true;
						AssetManager am = getResources().getAssets();
						InputStream is = am.open(assetPath);
						WallpaperManager wm = WallpaperManager.getInstance(this);
						// The stream is closed whether or not setStream throws.
						try { wm.setStream(is); } finally { is.close(); }
						
						getActivityTitleForAnalytics();
						AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", assetPath);
					} catch (IOException e) {
						
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	/**
	 * Exports a copy of the photo, resolves it to a MediaStore content Uri and offers it through
	 * an ACTION_ATTACH_DATA chooser with read and write Uri grants. If no activity accepts the
	 * chooser, a WallpaperSupport custom handler is opened when one exists; otherwise the asset is
	 * written directly with WallpaperManager.
	 */
	private void setPictureAs (int position) {
		if (wallpaperEnabled) {
			String assetPath = getPhotoPath(position);
			if (assetPath != "") {
				Uri uri = this.exportPhoto(position, wallpaperEnabled);
				Uri uriToSet = getMediaStoreUri(this, new File(uri.getPath()));
				if (uriToSet != null) {
					Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
					setAs.setDataAndType(uriToSet, "image/*");
					setAs.putExtra("mimeType", "image/*");

					setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent setAsChooser = Intent.createChooser(setAs, getString(R.string.set_as_chooser_title));
					setAsChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					AnalyticsTracker.trackEvent("Photo", "Set picture as", assetPath);
					try {
						startActivity(setAsChooser);
					} catch (ActivityNotFoundException e) {
						// No activity can handle it
						if (WallpaperSupport.hasCustomHandler()) {
							WallpaperSupport.openCustomHandler(this);
						} else {
							// Fall back to setting the wallpaper directly
							try
							{
								if (assetPath != "") {
									try {
										// Same direct write as in setAsWallpaper, including the
										// pending flag that lets the receiver show its toast.
										wallpaperPending = true;
										AssetManager am = getResources().getAssets();
										InputStream is = am.open(assetPath);
										WallpaperManager wm = WallpaperManager.getInstance(this);
										try { wm.setStream(is); } finally { is.close(); }
										
										getActivityTitleForAnalytics();
										AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", assetPath);
									} catch (IOException ex) {
										
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							}
							catch(NullPointerException npe)
							{
								// Do nothing
							}
						}
					}
				}
			}
		}
	}
	// Pager Listener methods
	
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Refreshes the page at position and the page after it; position + 1 past the last page is
		// dropped by the range check in updateFragmentCaptions.
		updateFragmentCaptions(position, this.captionsVisible, false);
		updateFragmentCaptions(position + 1, this.captionsVisible, false);
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageSelected(int position) {
		viewPager.activeView = null;
		// Syncs the newly selected page with the activity-wide caption flag, without animation.
		updateFragmentCaptions(position, this.captionsVisible, false);
	}

	/**
	 * Ignores positions outside 0 to count-1. instantiateItem serves as the lookup: for a page the
	 * adapter already holds it returns that fragment and refreshes its map entry, otherwise it
	 * builds one through getItem.
	 */
	private void updateFragmentCaptions(int position, boolean visible, boolean animate) {
		if (position < 0 || position >= pagerAdapter.getCount()) return;
		PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, position);
		if (fragment != null) {
			fragment.setCaptionVisible(visible, animate);
		}
	}
	
	@Override
	public void onRequestPermissionsResult (
			int requestCode,
			String[] permissions,
			int[] grantResults
	)
	{
		// Only code 2, used by checkStoragePermissionThenSetWallpaper, is handled here; any other
		// code goes to the superclass.
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Uses the page that is current when the answer arrives, which may differ from
					// the one shown when the request was made.
					setAsWallpaper(viewPager.getCurrentItem());
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
		// Loads the content ad into the same container as onCreate.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}
	
	@Override
	public void onBackPressed()
	{
        super.onBackPressed();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// A bundle without the key yields visible, matching the default used in onCreate.
		if (savedInstanceState != null)
			this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		// CaptionState is read back in onCreate and onRestoreInstanceState.
		if (bundle != null) bundle.putBoolean("CaptionState", this.captionsVisible);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperChangeReceiver);
	}
	
	@Override
	protected int getDetailOverridesResId()
	{
		// Maps each Unpinned detail style to its Pinned counterpart; any other style is returned
		// unchanged.
		int theme = super.getDetailOverridesResId();
		if (theme == R.style.DetailOverrides_UnpinnedWithBackgroundImage) theme = R.style.DetailOverrides_PinnedWithBackgroundImage;
		else if (theme == R.style.DetailOverrides_UnpinnedNoImage) theme = R.style.DetailOverrides_PinnedNoImage;
		return theme;
	}
	
	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
	@Override
	protected boolean isDetailActivity() {
		return true;
	}
	
	@Override
	protected boolean isParentReachable() {
		return parentNavigator.isParentReachable(this, "material");
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}	

	@Override
	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Photogallery_1593921698_3e4021cdd0_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}
}
