/*
 * Shows a swipeable gallery of photos bundled as assets, one fragment per page, and lets the user
 * toggle captions, share the current photo or set it as wallpaper. The pager adapter builds each
 * page from three parallel string-array resources (files, titles, captions) and keeps weak
 * references to live fragments, so a caption toggle can reach pages that already exist. Sharing
 * copies the asset into app-private storage and hands it out through a FileProvider URI. Wallpaper
 * goes through a storage-permission check, then either a "set picture as" chooser over a file
 * exported to the public Pictures directory and registered in MediaStore, or a direct
 * WallpaperManager stream. The wallpaperPending flag links a direct wallpaper write to the
 * broadcast receiver that confirms it with a toast.
 */
package com.belvevik.minecraftmods;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.support.v7.app.AlertDialog;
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

public class Photogallery_1593936677_2475c718e8_Content extends AndromoActivity
        implements ViewPager.OnPageChangeListener {

    /**
     * Static, so every instance of this activity shares one helper; it is used only by
     * isParentReachable.
     */
    private static AndromoActivity.NavigationHelper navigationHelper =
            new AndromoActivity.NavigationHelper();

    /**
     * Created in onCreate; onOptionsItemSelected reads its fragmentRefs map directly to reach
     * pages that already exist.
     */
    PhotoPagerAdapter pagerAdapter;
    /**
     * Looked up in onCreate; its current item is the photo that every menu action works on.
     */
    PhotoViewPager pager;
    int currentPosition = -1;

    // Whether the initial page is taken from the intent extras
    private boolean useIntentIndex = true;

    // Various features can be excluded
    private boolean wallpaperAllowed = !DeviceCapabilities.isWallpaperUnsupported();
    /**
     * Gates the context menu entry, the options menu share action and both share builders.
     */
    private boolean shareAllowed = true;
    /**
     * When false, the captions menu item is removed, and captionsShown starts false on a launch
     * without saved state.
     */
    private boolean captionsAllowed = true;

    // Shows a toast once a requested wallpaper change has been applied
    private final BroadcastReceiver wallpaperReceiver =
            new WallpaperChangedReceiver();
    /**
     * Raised just before a direct WallpaperManager write and lowered on failure or after the
     * receiver shows its toast. Wallpaper changes made by other apps while this is false therefore
     * show no toast.
     */
    private boolean wallpaperPending = false;

    // Captions "on" or "off"
    private boolean captionsShown = captionsAllowed;

    // Settings passed to each photo fragment
    private ViewerSettings viewerSettings = null;

    /**
     * Set to 2 before each permission request; onRequestPermissionsResult matches that same value
     * to resume the wallpaper action.
     */
    private int storagePermissionRequestCode;

    /**
     * Exports photo to Pictures directory with a unique file name
     *
     * @param position photo index position
     * @param wallpaper true if creating the file as source for wallpaper
     * operation, false if photo is exported as an individual file from
     * content pager
     * @return Uri of the created file or null in case of errors
     */
    private Uri exportPhotoToPictures(int position, boolean wallpaper) {
        Uri photoUri = null;
        File dstFile = null;
        // An empty path means the position is out of range or its resource entry is blank; see
        // getPhotoPath.
        String assetPath = getPhotoPath(position);
        if (assetPath == "") return null;
        AssetFileDescriptor afd = null;
        Uri uri = Uri.parse(assetPath);
        if (uri == null) return null;

        // Pick base name and extension, with defaults for a missing file name
        String fileName = uri.getLastPathSegment();
        // Takes everything from the last dot of the last path segment, so "gallery/photo.png"
        // gives ".png".
        String extension =
                fileName.substring(fileName.lastIndexOf("."));
        String baseName = fileName;
        // A wallpaper export is always named "wallpaper" plus the asset's extension. Repeated
        // exports therefore become wallpaper.png, wallpaper1.png and so on through
        // makeUniqueFileUri.
        if (wallpaper) {
            if (fileName != null && !"".equals(fileName)) {
                extension =
                        fileName.substring(fileName.lastIndexOf("."));
                baseName = "wallpaper";
            } else {
                baseName = "wallpaper";
                extension = ".jpg";
            }
        } else if (fileName == null || "".equals(fileName)) {
            baseName = "image";
            extension = ".jpg";
        }

        File file = null;

        // Environment.getExternalStoragePublicDirectory exists from API level 8; older devices
        // build the same Pictures subfolder by hand under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            file =
                    new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES),
                            File.separator + "Minecraft Mods");

        } else {
            file =
                    new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures"
                            + File.separator + "Minecraft Mods");
        }

        // Creates the folder and any missing parents. If creation fails, the failure surfaces
        // later as an IOException from the copy, and the method returns null.
        if (!file.exists())
            file.mkdirs();
        String path = file.getAbsolutePath();

        String uniqueFileUri = null;
        if (path != null){
            uniqueFileUri = makeUniqueFileUri(path, baseName, extension);
        }
        if (uniqueFileUri != null){
            photoUri = Uri.parse(uniqueFileUri);
            if (photoUri != null) dstFile = new File(photoUri.getPath());
        }

        try {
            if (dstFile != null) {
                // openFd needs the asset stored uncompressed in the package. A compressed asset
                // makes it throw an IOException, which ends in the null return below.
                afd  = getResources().getAssets().openFd(assetPath);
                copyAssetToFile(afd, dstFile);
                // Asking the media scanner to index the new file makes it visible to gallery apps
                // without waiting for a full rescan.
                Intent scanFileIntent =
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                photoUri);
                sendBroadcast(scanFileIntent);
            }
        } catch (IOException e){
            // On failure, the partly written file is removed and null is returned, so setPhotoAs
            // stops before building its chooser.
            e.printStackTrace();
            dstFile.delete();
            photoUri = null;
        }
        return photoUri;
    }

    /**
     * Finds the MediaStore content URI for a file by matching its absolute path against the DATA
     * column. If no row matches but the file exists, it inserts a row holding just that path and
     * returns the URI the insert gives. The result is null when neither case applies, for example
     * a missing file that was never indexed.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        Uri url = null;
        final String filePath = file.getAbsolutePath();
        final String[] ID_PROJECTION = { MediaStore.Images.Media._ID };
        Cursor cursor;
        final ContentResolver cr = context.getContentResolver();
        cursor = cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                ID_PROJECTION, MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath}, null);
        // Only the first matching row is used. Its integer _ID is appended to the images table
        // URI, so id 42 gives the external images URI followed by "/42".
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.
                    getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            url = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(id));
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // Closed after both branches, because the insert branch can also run with an open cursor
        // that had no rows.
        if (cursor != null) cursor.close();
        return url;
    }

    private static String makeUniqueFileUri(String path, String base, String ext) {
        int i = 0;
        String fileName = base + ext;
        File f = new File(path, fileName);
        while (f.exists()) {
            i++;
            fileName = base + i + ext;
            f = new File(path, fileName);
        }
        return "file://" + path + File.separator + fileName;
    }

    /**
     * Sets the current page as wallpaper once WRITE_EXTERNAL_STORAGE is held, because setPhotoAs
     * writes to public external storage. If the permission is already granted, it goes ahead at
     * once. Otherwise it shows an explanatory dialog whose OK button issues the request, or it
     * requests directly, and onRequestPermissionsResult finishes the job for request code 2.
     */
    private void requestStoragePermissionThenWallpaper() {
        storagePermissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
        PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.
            shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // showDialog attaches this listener to both buttons, so this check
                                // makes Cancel do nothing.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.
                                    requestPermissions(
                                            Photogallery_1593936677_2475c718e8_Content.this,
                            new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            storagePermissionRequestCode);
                                }
                            }
                        });
            } else {
                ActivityCompat.
                requestPermissions(this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Shows or hides the caption of the page at a position. instantiateItem returns the fragment
     * already attached for that position, or creates one, and in both cases refreshes the
     * adapter's weak reference. Out-of-range positions are ignored, which matters when
     * onPageScrolled passes position + 1 on the last page.
     */
    private void updateFragmentState(int position, boolean visible,
                                     boolean animate) {
        if (position < 0 || position >= pagerAdapter.getCount()) return;
        PhotoViewerFragment f =
                (PhotoViewerFragment)
                        pagerAdapter.instantiateItem(pager, position);
        if (f != null) {
            f.setCaptionVisible(visible, animate);
        }
    }

    /**
     * Copies the whole asset stream to dest in 8 KB chunks, overwriting any existing file. An
     * IOException is logged and rethrown so the caller can delete the partial file. Both streams
     * are closed in finally, and closing the buffered output flushes its last chunk.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File dest)
            throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            final int BUFF_SIZE = 8192;
            byte[] buffer = new byte[BUFF_SIZE];
            is = new BufferedInputStream(afd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(dest));
            for (;;) {
                int bytesRead = is.read(buffer);
                // read returns -1 only at end of stream; a short read still writes exactly
                // bytesRead bytes.
                if (bytesRead == -1) break;
                os.write(buffer, 0, bytesRead);
            }
        } catch (IOException e){
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (IOException e){
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Reacts to system wallpaper changes only when this activity has just written the wallpaper
     * itself, then lowers the flag so the toast shows once per request. onCreate registers it and
     * onDestroy unregisters it.
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context,
                        R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Supplies one viewer fragment per entry of the photo file array, with the title and caption
     * at the same index in their parallel arrays, so all three arrays are read by one index. The
     * state adapter destroys off-screen fragments, so fragmentRefs keeps weak references by
     * position; the activity can still reach live pages without keeping them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by page position. destroyItem clears entries without removing them, so a present
         * key can hold a cleared reference, and readers must null-check get().
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs =
                new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position,
                                      Object object) {
            super.destroyItem(container, position, object);
            // Clearing rather than removing keeps the key; a later instantiateItem for the same
            // position replaces the reference.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) ref.clear();
        }

        @Override
        public final int getCount() {
            // The page count comes from the file array alone; getItem reads titles and captions by
            // the same index.
            return getResources()
                    .getStringArray(
                            R.array.Photogallery_1593936677_2475c718e8_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {

            Resources res = getResources();

            if (res == null) return null;
            String[] photoFiles =
                    res.getStringArray(R.array.Photogallery_1593936677_2475c718e8_photo_files);
            String[] photoTitles =
                    res.getStringArray(R.array.Photogallery_1593936677_2475c718e8_photo_titles);
            String[] photoCaptions =
                    res.getStringArray(R.array.Photogallery_1593936677_2475c718e8_photo_captions);
            if (photoFiles == null || photoTitles == null ||
                    photoCaptions == null) return null;
            // Uses the same folder prefix as getPhotoPath, so the viewer and the share and
            // wallpaper code read the same asset.
            String path = "Photogallery_1593936677_2475c718e8/gallery_4/" + photoFiles[position];
            // Passes the current caption state, so a page created after a toggle starts in the
            // right state.
            return PhotoViewerFragment.newInstance(path, photoTitles[position],
                    photoCaptions[position], captionsShown, viewerSettings);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the FragmentManager already holds, or a new one from
            // getItem; either way the map is pointed at the result.
            Object createdObject = super.instantiateItem(container, position);
            if (createdObject != null) {
                PhotoViewerFragment f = (PhotoViewerFragment)createdObject;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) ref.clear();
                fragmentRefs.put(position,
                        new WeakReference<Fragment>(f));
            }
            return createdObject;
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context menu actions always work on the page currently shown.
        int position = pager.getCurrentItem();

        if (position == -1) {
            return super.onContextItemSelected(item);
        } else {
            // Group ids match those added in onCreateContextMenu: 1 for wallpaper and 3 for share.
            // Group 2 is consumed without any action.
            switch (item.getGroupId()) {
                case 1: // Set wallpaper
                    // Still returns true when wallpaper is not allowed, so the event counts as
                    // handled.
                    if (wallpaperAllowed) requestStoragePermissionThenWallpaper();
                    return true;
                case 2:
                    return true;
                case 3: // Share photo
                    if (shareAllowed) {
                        Intent shareChooserIntent = createShareChooser(position);
                        if (shareChooserIntent != null) {
                            startActivity(shareChooserIntent);
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = getResources();
        setToolbarTitle(R.string.Photogallery_1593936677_2475c718e8_activity_title);
        // Saved state takes priority over the default, so captions hidden before a rotation stay
        // hidden; onRestoreInstanceState reads the same key again later.
        captionsShown =
                (savedInstanceState != null) ?
                        savedInstanceState.
                                getBoolean("CaptionState", true) : captionsAllowed;
        // Fetched before the adapter exists, because getItem passes it to every fragment.
        viewerSettings = ViewerSettings.getInstance(this);
        // Register wallpaper change listener
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver stays active for the
        // whole life of the activity, including while it is stopped.
        registerReceiver(wallpaperReceiver, filter);

        // Setup content
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // Converts 16 dp to pixels for this screen; at density 2.0 that is 32 px.
        int pageMargin = (int)
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                        res.getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        // Opens at the photo index that the caller gives in index_position; -1 or missing extras
        // leave the pager on page 0.
        if (useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            int requested = extras != null ?
                    extras.getInt("index_position", -1) : -1;
            if (requested != -1) {
                pager.setCurrentItem(requested, false);
            }
        }

        // Setup ads
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout),
                AdConfig.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperAllowed)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareAllowed)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsAllowed) menu.removeItem(R.id.captions);
            if (!wallpaperAllowed) menu.removeItem(R.id.set_as_wallpaper);
        }
        if (shareAllowed) {
            // Added in code with the fixed R.id.share id so that onOptionsItemSelected can route
            // it, and shown as a toolbar action with a share icon.
            MenuItem share =
                    menu.add(Menu.NONE, R.id.share,
                            Menu.NONE, R.string.options_menu_share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Repeats the ad request from onCreate when the base class triggers a delayed load.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout),
                AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // Flips the shared caption state and animates it on the visible page; pages
                // created later read captionsShown in getItem.
                captionsShown = !captionsShown;
                int position = pager.getCurrentItem();
                updateFragmentState(position, captionsShown, true);
                // Update already instantiated fragments as well
                int size = pagerAdapter.getCount();
                // Walks every position but only touches fragments whose weak reference is still
                // set. The current page was already updated with animation, so i != position skips
                // it.
                for (int i = 0; i < size; i++) {
                    Fragment f = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null) f = ref.get();
                    if (f != null && i != position) {
                        ((PhotoViewerFragment) f).setCaptionVisible(captionsShown, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                requestStoragePermissionThenWallpaper();
                return true;
            case R.id.share:
                // createShareChooser returns null when sharing is off or the copy failed, so
                // nothing starts then.
                Intent shareChooser = createShareChooser(pager.getCurrentItem());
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
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the wallpaper flow from requestStoragePermissionThenWallpaper. A denial,
            // or a cancelled request with empty results, does nothing.
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Runs after onCreate, so the value read here overrides the one set there; both
            // default to true when the key is missing.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle toSave) {
        super.onSaveInstanceState(toSave);
        // Stored under CaptionState, the key that both onCreate and onRestoreInstanceState read.
        if (toSave != null)
            toSave.putBoolean("CaptionState", captionsShown);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Page change callbacks
     */
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Update both pages that are visible while scrolling
        updateFragmentState(position, captionsShown, false);
        // During a swipe, position is the left page and position + 1 the page coming into view, so
        // both get the current caption state; updateFragmentState ignores position + 1 past the
        // last page.
        updateFragmentState(position + 1, captionsShown, false);
    }

    @Override
    public final void onPageSelected(int position) {
        pager.activeView = null;
        updateFragmentState(position, captionsShown, false);
    }

    /**
     * AndromoActivity overrides
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1593936677_2475c718e8_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        int overridesResId = super.getDetailOverridesResId();
        // Maps the two unpinned detail styles to their pinned counterparts and returns any other
        // style unchanged.
        if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage)
            return R.style.DetailOverrides_PinnedNoImage;
        else return overridesResId;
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
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Shows a message with OK and Cancel buttons. The same listener handles both, so it must check
     * which button was pressed.
     */
    private void showDialog(final String msg, final DialogInterface.OnClickListener okListener) {
        final AlertDialog.Builder b =
                new AlertDialog.Builder(this);
        b.setMessage(msg);
        b.setPositiveButton(android.R.string.ok, okListener);
        b.setNegativeButton(android.R.string.cancel, okListener);
        b.create().show();
    }

    /**
     * Copies the asset into app-private files storage under a name made of the current time in
     * milliseconds plus the photo's extension. The file is then exposed through the FileProvider
     * whose authority is the package name plus ".provider", with read permission granted to the
     * receiving app. Any failure, including a path the provider is not set up for, gives null, so
     * no share starts. Each share writes a new file, and this code never deletes it.
     */
    private Intent createShareIntent(int position) {
        if (!shareAllowed) return null;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        String photoPath = getPhotoPath(position);
        if (photoPath != "") {
            String photoExtension =
                    photoPath.substring(photoPath.lastIndexOf("."));
            String shareFileName = System.currentTimeMillis() + photoExtension;

            File shareFile = new File(getFilesDir(), shareFileName);
            // try-with-resources closes both streams before the intent is returned, so the file is
            // complete when the URI is handed out.
            try (InputStream in = getAssets().open(photoPath);
                 FileOutputStream writeout = new FileOutputStream(shareFile)) {
                byte[] buff = new byte[1024];
                int read = 0;
                // Copies in 1 KB chunks until read reports end of stream.
                while ((read = in.read(buff, 0, buff.length)) > 0) {
                    writeout.write(buff, 0, read);
                }

                Uri shareUri = FileProvider.getUriForFile(getApplicationContext(),
                        getPackageName() + ".provider", shareFile);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                return shareIntent;
            }
            catch(Exception e){
                return null;
            }
        }
        return null;
    }

    /**
     * Wraps the send intent in a system chooser titled from share_using, so the user always picks
     * the target app; the result is null when sharing is off or the copy failed.
     */
    private Intent createShareChooser(int position) {
        Intent shareIntent = null;
        if (!shareAllowed) return null;
        shareIntent = createShareIntent(position);
        Intent shareChooserIntent = null;
        if (shareIntent != null) {
            shareChooserIntent =
                    Intent.createChooser(shareIntent,
                            getString(R.string.share_using));
        }
        return shareChooserIntent;
    }

    /**
     * Maps a page index to its asset path by putting the gallery folder in front of the file array
     * entry. An out-of-range index or a blank entry gives an empty string, which every caller
     * treats as no photo.
     */
    private String getPhotoPath(int position) {
        String photoPath = "";
        Resources res = getResources();
        String[] photoFiles =
                res.getStringArray(R.array.Photogallery_1593936677_2475c718e8_photo_files);
        if (position >= 0 && position < photoFiles.length) {
            if (!"".equals(photoFiles[position])) {
                photoPath = "Photogallery_1593936677_2475c718e8/gallery_4/" +
                        photoFiles[position];
            }
        }
        return photoPath;
    }

    /**
     * Sets the photo at a position as wallpaper. On API 9 and later, or when WallpaperSupport
     * prefers it, this is passed to setPhotoAs, which lets the user pick an app through a chooser.
     * Otherwise the asset is streamed straight into WallpaperManager, with wallpaperPending raised
     * first so the change broadcast shows the success toast. On IOException the flag is lowered
     * and a failure toast is shown.
     */
    @SuppressWarnings("deprecation")
    private void setAsWallpaper(int position) {
        if (!wallpaperAllowed) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.prefersSetAsChooser()) {
            setPhotoAs(position);
        } else {
            String wallpaperPath = getPhotoPath(position);
            if (wallpaperPath != "") {
                try {
                    wallpaperPending = true;
                    InputStream wallpaperStream =
                            getResources().getAssets().open(wallpaperPath);
                    WallpaperManager wm = WallpaperManager.getInstance(this);
                    // The asset stream is closed whether or not setStream succeeds.
                    try { wm.setStream(wallpaperStream); } finally { wallpaperStream.close(); }
                    getActivityTitleForAnalytics();
                    AnalyticsTracker.trackEvent("Photo",
                            "Set as wallpaper", wallpaperPath);
                } catch (IOException e1) {
                    wallpaperPending = false;
                    Toast.makeText(this,
                            R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Exports the photo to public Pictures, resolves its MediaStore content URI and offers an
     * ATTACH_DATA chooser so the user can pick an app that sets the picture. It returns early,
     * without feedback, if the path is empty, the export fails or no MediaStore URI is found. If
     * no activity can handle the chooser, it falls back to a custom handler when one exists, and
     * otherwise to a direct WallpaperManager write from the asset.
     */
    private void setPhotoAs(int position) {
        if (!wallpaperAllowed) return;

        String imagePath = getPhotoPath(position);
        if (imagePath == "") return;
        Uri exportedUri = exportPhotoToPictures(position, wallpaperAllowed);
        if (exportedUri == null) return;
        File imageFile = new File(exportedUri.getPath());

        Uri imageUri = getMediaStoreUri(this, imageFile);

        if (imageUri == null) return;

        Intent setIntent = new Intent(Intent.ACTION_ATTACH_DATA);
        setIntent.setDataAndType(imageUri, "image/*");
        setIntent.putExtra("mimeType", "image/*");
        setIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent chooserIntent =
                Intent.createChooser(setIntent,
                        getString(R.string.set_as_chooser_title));
        // NEW_TASK lets the chosen app start in its own task.
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivityTitleForAnalytics();
        AnalyticsTracker.trackEvent("Photo",
                "Set picture as", imagePath);
        try {
            startActivity(chooserIntent);
        } catch (ActivityNotFoundException e) {
            if (WallpaperSupport.hasCustomHandler()) {
                WallpaperSupport.openCustomHandler(this);
                return;
            }
            // No activity can take the picture, so set it as wallpaper directly
            try {
                if (imagePath != "") {
                    try {
                        // Raised before the write so WallpaperChangedReceiver shows the success
                        // toast, and lowered again with a failure toast on IOException.
                        wallpaperPending = true;
                        InputStream wallpaperStream =
                                getResources().getAssets().open(imagePath);
                        try { WallpaperManager.getInstance(this).setStream(wallpaperStream); } finally { wallpaperStream.close(); }
                        getActivityTitleForAnalytics();
                        AnalyticsTracker.trackEvent("Photo",
                                "Set as wallpaper", imagePath);
                    } catch (IOException e1) {
                        wallpaperPending = false;
                        Toast.makeText(this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } catch (NullPointerException e2) {
                return;
            }
        }
    }

}
