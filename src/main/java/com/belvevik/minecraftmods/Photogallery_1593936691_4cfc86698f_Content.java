/*
 * Shows a swipeable gallery of images bundled as assets, with one PhotoViewerFragment per entry of
 * the photo_files string array, and offers caption toggling, sharing and setting a picture as
 * wallpaper. PhotoPagerAdapter creates the fragments and keeps a weak reference to each one by
 * position, so refreshFragment and the captions menu item can push caption visibility to pages
 * that are still live. Sharing copies the asset into the internal files directory and sends it
 * through a FileProvider URI. Setting a wallpaper runs through ensureStoragePermission and then
 * applyWallpaper: it either copies the asset into public Pictures and offers an ATTACH_DATA
 * chooser, or streams it into WallpaperManager. A receiver registered in onCreate and unregistered
 * in onDestroy shows a success toast only while wallpaperPending is set.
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
import android.provider.MediaStore.Images;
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

public class Photogallery_1593936691_4cfc86698f_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Context-menu group ids; both context items are added with item id 0, so
     * onContextItemSelected dispatches on the group id instead.
     */
    private static final int WALLPAPER_GROUP_ID = 1;
    private static final int SHARE_GROUP_ID = 3;

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    private static AndromoActivity.NavigationHelper parentChecker = new AndromoActivity.NavigationHelper();
    int lastIndex = -1;
    /**
     * Request code passed to requestPermissions from the rationale dialog; ensureStoragePermission
     * sets it to 2, the only code onRequestPermissionsResult handles itself.
     */
    private int permissionRequestCode;
    /**
     * When true, onCreate jumps to the page given by the "index_position" intent extra.
     */
    private boolean restoreIndexFromIntent = true;
    /**
     * Evaluated once when the activity is constructed; it gates the menu item, the context item
     * and both wallpaper paths.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    /**
     * Held in a final field so the same instance that onCreate registers is the one onDestroy
     * unregisters.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();
    /**
     * True only between starting a WallpaperManager.setStream call and the first wallpaper-changed
     * broadcast or a failure, so wallpaper changes made elsewhere show no toast.
     */
    private boolean wallpaperPending = false;

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps either unpinned detail style for its pinned counterpart; any other style id is
        // returned unchanged.
        int detailOverride = super.getDetailOverridesResId();
        if (detailOverride == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverride = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailOverride == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverride = R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverride;
    }

    private boolean captionsEnabled = true;

    /**
     * Overwritten in onCreate and onRestoreInstanceState from saved state, flipped by the captions
     * menu item, and read by getItem for every new page.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Null until onCreate runs; getItem passes it to each new fragment.
     */
    private ViewerSettings captionSettings = null;

    /**
     * Declared as an inner, non-static class so it can read and clear the activity's
     * wallpaperPending flag.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Clearing the flag after the toast limits it to one toast per wallpaper set.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Copies the descriptor's bytes to outFile in 8 KB chunks; an IOException is logged and
     * rethrown so the caller can delete the partial file.
     */
    private static void copyDescriptorToFile(AssetFileDescriptor descriptor, File outFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(descriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));

            int count = 0;
            // read returns -1 at end of stream; writing only count bytes keeps a short last chunk
            // from being padded with stale buffer bytes.
            while ((count = in.read(buffer)) != -1)
                out.write(buffer, 0, count);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private static String uniqueFileUrl(String directoryUrl, String fileBasename, String fileExtension) {
        int version = 0;
        String name = fileBasename + fileExtension;
        File f = new File(directoryUrl, name);
        while (f.exists()) {
            ++version;
            name = fileBasename + version + fileExtension;
            f = new File(directoryUrl, name);
        }
        return "file://" + directoryUrl + File.separator + name;
    }

    /**
     * Looks up the MediaStore images row whose DATA column equals the absolute path and returns
     * its content URI; with no match it inserts a row for a file that exists, and returns null for
     * a missing file.
     */
    private static Uri findMediaUri(Context context, File file) {
        String path = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{Images.ImageColumns._ID},
                Images.ImageColumns.DATA + "=? ",
                new String[]{path}, null);

        if (cursor != null && cursor.moveToFirst()) {
            // Only the first matching row is used; the result has the form
            // EXTERNAL_CONTENT_URI/<id>.
            int id = cursor.getInt(cursor.getColumnIndex(Images.ImageColumns._ID));
            cursor.close();
            Uri baseUri = Images.Media.EXTERNAL_CONTENT_URI;
            return Uri.withAppendedPath(baseUri, String.valueOf(id));
        } else {
            if (cursor != null) cursor.close();
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(Images.ImageColumns.DATA, path);
                return context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private Uri savePhotoToPictures(int index, boolean forWallpaper)
    {
        String photoPath = getPhotoPath(index);
        // getPhotoPath returns an empty string for an out-of-range index or a blank array entry.
        if (photoPath == "") { return null; }
        Uri assetUri = Uri.parse(photoPath);
        if (assetUri == null) { return null; }
        AssetManager assets = getResources().getAssets();

        String fileName = assetUri.getLastPathSegment();
        // The extension includes the dot, so "dir/photo.png" gives ".png".
        String extension = fileName.substring(fileName.lastIndexOf("."));
        if (forWallpaper) {
            if (fileName != null && !"".equals(fileName)) {
                extension = fileName.substring(fileName.lastIndexOf("."));
                fileName = "wallpaper";
            } else {
                fileName = "wallpaper";
                extension = ".jpg";
            }
        } else {
            if (fileName == null || "".equals(fileName)) {
                fileName = "image";
                extension = ".jpg";
            }
        }

        File picturesDir;
        // API 8 and later use getExternalStoragePublicDirectory; older releases build the same
        // Pictures subfolder path by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            picturesDir = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), File.separator + "Minecraft Mods");
        } else {
            picturesDir = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Minecraft Mods");
        }
        if (!picturesDir.exists()) {
            // mkdirs also creates any missing parent directories.
            picturesDir.mkdirs();
        }

        String finalPath = picturesDir.getAbsolutePath();
        if (finalPath != null) {
            finalPath = uniqueFileUrl(finalPath, fileName, extension);
        }
        File outFile = null;
        Uri outUri = null;
        if (finalPath != null) {
            outUri = Uri.parse(finalPath);
            if (outUri != null) {
                outFile = new File(outUri.getPath());
            }
        }

        // outUri is returned even when the copy throws. The partial file is deleted, so
        // findMediaUri then yields null.
        if (outFile != null) {
            try {
                AssetFileDescriptor descriptor = assets.openFd(photoPath);
                copyDescriptorToFile(descriptor, outFile);
                // Asks the media scanner to index the new file so it shows up in gallery apps.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outUri));
            } catch (IOException e) {
                e.printStackTrace();
                // Removes the partial copy left by a failed read or write.
                outFile.delete();
            }
        }

        return outUri;
    }

    /**
     * Sets the request code, then applies the wallpaper at once if WRITE_EXTERNAL_STORAGE is
     * already granted. Otherwise it requests the permission, first showing a rationale dialog when
     * the system reports one is due; a grant comes back through onRequestPermissionsResult with
     * code 2.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = 2;
        final int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            applyWallpaper(pager.getCurrentItem());
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel is routed to this same listener, so only the positive button
                        // triggers the request.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Photogallery_1593936691_4cfc86698f_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    }
                });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        }
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    /**
     * Pushes caption visibility to the fragment at index, and ignores an index out of range, such
     * as position + 1 on the last page. The call goes through the adapter's instantiateItem
     * override, so it also refreshes that position's fragmentCache entry.
     */
    private void refreshFragment(int index, boolean captionsVisible, boolean animate) {
        if (index < 0 || index >= pagerAdapter.getCount()) { return; }
        PhotoViewerFragment photoFragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, index);
        if (photoFragment != null) {
            photoFragment.setCaptionVisible(captionsVisible, animate);
        }
    }

        @Override
        public final void onPageScrollStateChanged(int state) {}

        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Updates both the page being left and the page coming in, without animation, so
            // captions match during a swipe.
            refreshFragment(position, captionsVisible, false);
            refreshFragment(position + 1, captionsVisible, false);
        }

        @Override
    public final void onPageSelected(int position) {
        pager.activeView = null;
        refreshFragment(position, captionsVisible, false);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Names of activity classes that isParentReachable and the base class use for up
        // navigation.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1593936691_4cfc86698f_activity_title);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Photogallery_1593936691_4cfc86698f_activity_title);

        if (savedInstanceState != null)
        {
            // Key written by onSaveInstanceState; a missing key defaults to visible.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else
        {
            captionsVisible = captionsEnabled;
        }
        captionSettings = ViewerSettings.getInstance(this);

        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Stays registered for the whole activity lifetime, until onDestroy.
        this.registerReceiver(wallpaperChangedReceiver, wallpaperIntentFilter);

        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = this.findViewById(R.id.pager);
        // Converts a 16 dp gap between pages into pixels for the current display density, for
        // example 32 px at density 2.0.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, this.getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        // The activity itself gets the page callbacks that keep captions in sync.
        this.pager.setOnPageChangeListener(this);

        int index;
        if (restoreIndexFromIntent) {
            Bundle extras = getIntent().getExtras();
            index = -1;
            if (extras != null) {
                // A missing extra leaves -1, so the pager stays on page 0.
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                pager.setCurrentItem(index, false); // Don't show the animation since it's our initial load
            }
        }

        // Loads the content ad into the layout's contentAdLayout container.
        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (null != outState) {
            // Read back under the same key in onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            // Same key and default as in onCreate.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Removes the inflated items that are disabled, then adds share in code as a toolbar
        // action with an icon that is always shown.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (null != menu) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // The item id R.id.share is what onOptionsItemSelected matches.
            MenuItem itemShare = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (null != itemShare) {
                itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (null != itemShare) {
                    itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    itemShare.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Copies the asset into the internal files directory and wraps it in an ACTION_SEND intent
     * with a FileProvider content URI; a blank path or any exception during the copy returns null.
     */
    private Intent createShareIntent(int index) {
        if (!shareEnabled) {
            return null;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        String photoPath = getPhotoPath(index);
        if (photoPath == "") { return null; }

        String extension = photoPath.substring(photoPath.lastIndexOf("."));
        // A millisecond timestamp plus the asset's extension gives each share its own file name.
        String tempFileName = System.currentTimeMillis() + extension;
        File sharedImageFile = new File(this.getFilesDir(), tempFileName);
        try (InputStream is = this.getAssets().open(photoPath);
             FileOutputStream fOut = new FileOutputStream(sharedImageFile)) {
            byte[] buffer = new byte[1024];
            int size;
            // Copies in 1 KB reads until read returns zero or -1.
            while ((size = is.read(buffer, 0, 1024)) > 0) {
                fOut.write(buffer, 0, size);
            }

            // The authority is the package name plus ".provider", which must match a declared
            // FileProvider for getUriForFile to resolve the file.
            Uri sharedUri = FileProvider.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", sharedImageFile);
            // The read grant lets the receiving app open the content URI without storage
            // permission.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, sharedUri);
        } catch (Exception e) {
            return null;
        }

        return shareIntent;
    }

    /**
     * Wraps the share intent in a system chooser titled share_using; null from createShareIntent
     * passes straight through.
     */
    private Intent createShareChooser(int index) {
        if (!shareEnabled) {
            return null;
        }

        Intent shareIntent = createShareIntent(index);
        if (null == shareIntent) return null;
        return Intent.createChooser(shareIntent, this.getString(R.string.share_using));
    }

    /**
     * Builds the asset-relative path for index under the fixed gallery folder; index 0 with entry
     * "a.jpg" gives "Photogallery_1593936691_4cfc86698f/gallery_7/a.jpg".
     */
    private String getPhotoPath(int index) {
        String photoPath = "";
        String[] paths = getResources().getStringArray(R.array.Photogallery_1593936691_4cfc86698f_photo_files);
        if (index >= 0 && index < paths.length && !"".equals(paths[index])) {
            photoPath = "Photogallery_1593936691_4cfc86698f/gallery_7/" + paths[index];
        }
        return photoPath;
    }

    /**
     * On Gingerbread and later, or when WallpaperSupport prefers a chooser, this hands off to
     * setPictureAs. Otherwise it streams the asset straight into WallpaperManager and marks
     * wallpaperPending so the receiver can confirm success.
     */
    private void applyWallpaper(int index) {
        if (!wallpaperEnabled) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.prefersSetAsChooser()) {
            setPictureAs(index);
            return;
        }

        String photoPath = getPhotoPath(index);
        if (photoPath != "") {
            try {
                // Set before setStream so the wallpaper-changed broadcast finds the flag already
                // true.
                wallpaperPending = true;
                InputStream stream = getResources().getAssets().open(photoPath);
                WallpaperManager manager = WallpaperManager.getInstance(Photogallery_1593936691_4cfc86698f_Content.this);
                // The stream is closed even if setStream throws.
                try { manager.setStream(stream); } finally { stream.close(); }
                getActivityTitleForAnalytics();
                AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", photoPath);
            } catch (IOException e) {
                // On failure the flag is reset so a later wallpaper change shows no success toast.
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Saves the asset as a public file, resolves it to a MediaStore URI and offers it through an
     * ACTION_ATTACH_DATA chooser. If no activity can take the chooser, it falls back to
     * WallpaperSupport's custom handler or to WallpaperManager.setStream.
     */
    private void setPictureAs(int index) {
        if (!wallpaperEnabled) {
            return;
        }

        String photoPath = getPhotoPath(index);
        if (photoPath != "") {
            Uri wallpaperUri = savePhotoToPictures(index, true);
            Uri mediaUri = findMediaUri(this, new File(wallpaperUri.getPath()));

            // When the file can't be resolved to a media URI, no chooser is shown.
            if (mediaUri != null) {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(mediaUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                // Grants the chosen app access to the MediaStore URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                // NEW_TASK starts the chooser in its own task.
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivityTitleForAnalytics();
                AnalyticsTracker.trackEvent("Photo", "Set picture as", photoPath);

                try {
                    startActivity(chooserIntent);
                } catch (ActivityNotFoundException e1) {
                    // try Android's built-in wallpaper set functionality as a fall back
                    if (WallpaperSupport.hasCustomHandler()) {
                        WallpaperSupport.openCustomHandler(this);
                    } else {
                        try {
                            if (photoPath != "") {
                                try {
                                    wallpaperPending = true;
                                    InputStream stream = getResources().getAssets().open(photoPath);
                                    WallpaperManager manager = WallpaperManager.getInstance(Photogallery_1593936691_4cfc86698f_Content.this);
                                    try { manager.setStream(stream); } finally { stream.close(); }
                                    getActivityTitleForAnalytics();
                                    AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", photoPath);
                                } catch (IOException e2) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException e2) {
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Both items use item id 0; only their group ids tell them apart in onContextItemSelected.
        if (wallpaperEnabled) {
            menu.add(WALLPAPER_GROUP_ID, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(SHARE_GROUP_ID, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the page showing when the grant arrives, which may differ from the page
                    // showing when the request was made.
                    applyWallpaper(pager.getCurrentItem());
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
    public boolean onContextItemSelected(MenuItem item) {
        int index = pager.getCurrentItem();

        if (index != -1) {
            // Group 2 and the two constants are matched here; any other group goes to the base
            // class.
            switch (item.getGroupId()) {
                case WALLPAPER_GROUP_ID:
                    // set wallpaper for the image
                    if (wallpaperEnabled) {
                        // Wallpaper setting waits on the storage permission check, which calls
                        // applyWallpaper once it is granted.
                        ensureStoragePermission();
                    }
                    return true;

                case 2:
                    // group 2 is handled without any action
                    return true;

                case SHARE_GROUP_ID:
                    // share the image
                    Intent shareChooser = createShareChooser(index);
                    if (shareChooser != null) {
                        startActivity(shareChooser);
                    }
                    return true;

                default:
                    return super.onContextItemSelected(item);
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Animates the change on the visible page. Other pages still in the cache switch
            // without animation, and entries whose fragment has been collected return null and are
            // skipped.
            case R.id.captions:
            {
                captionsVisible = !captionsVisible;
                int index = pager.getCurrentItem();
                // Only the visible page animates the caption change.
                refreshFragment(index, captionsVisible, true);
                int count = pagerAdapter.getCount();
                // Walks every position, but only positions that were instantiated have cache
                // entries.
                for (int i = 0; i < count; ++i) {
                    Fragment fragment = pagerAdapter.fragmentCache.get(i) != null ? pagerAdapter.fragmentCache.get(i).get() : null;
                    PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
                    if ((i != index) && (null != photoFragment)) {
                        photoFragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;
            }
            case R.id.share:
                // share the image
                Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null) startActivity(shareChooser);
                return true;

            case R.id.set_as_wallpaper:
                // set wallpaper for the image
                ensureStoragePermission();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void setContentView() {
        // The layout must provide the pager and contentAdLayout views that onCreate looks up.
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onDelayedAdLoad() {
        // call the base class version
        super.onDelayedAdLoad();
        // Reloads the content ad after the base class's delayed-load handling.
        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    /**
     * Creates a PhotoViewerFragment for each photo_files entry and records every instantiated
     * fragment by position through a weak reference. This lets the activity reach live pages
     * without keeping destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Entries are cleared but never removed, so a stale position maps to a reference whose get
         * returns null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();


        public PhotoPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public int getCount() {
            // Re-read from resources on every call; the page count is the length of photo_files.
            String[] photo_files = getResources().getStringArray(R.array.Photogallery_1593936691_4cfc86698f_photo_files);
            return photo_files.length;
        }

        @Override
        public Fragment getItem(int index) {
            Resources resources = getResources();
            if (resources == null) { return null; }
            String[] photo_files = resources.getStringArray(R.array.Photogallery_1593936691_4cfc86698f_photo_files);
            String[] photo_titles = resources.getStringArray(R.array.Photogallery_1593936691_4cfc86698f_photo_titles);
            String[] photo_captions = resources.getStringArray(R.array.Photogallery_1593936691_4cfc86698f_photo_captions);
            // The three arrays are indexed in parallel, so titles and captions must be at least as
            // long as photo_files.
            if ((photo_files == null) || (photo_titles == null) || (photo_captions == null)) { return null; }
            // Each new page takes the current caption toggle and settings, so pages created after
            // a toggle already match it.
            return PhotoViewerFragment.newInstance("Photogallery_1593936691_4cfc86698f/gallery_7/" + photo_files[index], photo_titles[index], photo_captions[index], captionsVisible, captionSettings);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Let the super class do its thing first
            Object fragmentObj =  super.instantiateItem(container, position);
            if (null != fragmentObj) {
                // This is solely for caching the fragment by index, so that we can optimize refreshing pages
                PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragmentObj;
                // The old reference is cleared before it is replaced by the new one.
                if (fragmentCache.containsKey(position)) {
                    fragmentCache.get(position).clear();
                }
                fragmentCache.put(position, new WeakReference<Fragment>(photoFragment));
            }
            // return the fragment
            return fragmentObj;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Let the super class do its thing first
            super.destroyItem(container, position, object);
            if (fragmentCache.containsKey(position)) {
                // Clearing the reference makes later lookups for this position return null instead
                // of the destroyed fragment.
                fragmentCache.get(position).clear();
            }
        }
    }

}
