/*
 * Shows a swipeable gallery of photos bundled as assets. Each photo's file name, title and caption
 * come from three parallel string-array resources, indexed by page position. A ViewPager backed by
 * PhotoPagerAdapter builds one PhotoViewerFragment per page, and the activity listens to page
 * changes so nearby pages follow the shared captionsVisible flag, which survives recreation
 * through the saved-state bundle. The options and context menus can toggle captions, share the
 * current photo through a FileProvider content URI, or set it as wallpaper. Setting wallpaper
 * first checks storage-write permission, then uses a "set as" chooser on a public copy or streams
 * the asset to WallpaperManager, and a receiver registered in onCreate shows a success toast.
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
 * This activity registers itself as the pager's ViewPager.OnPageChangeListener in onCreate, so the
 * onPageScrollStateChanged, onPageScrolled and onPageSelected overrides below are its callbacks.
 */
public class Photogallery_1593936663_a574220581_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so one helper is shared by every instance of this activity; here only
     * isParentReachable uses it.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    /**
     * Created in onCreate; refreshFragment and the captions toggle read its count and
     * fragmentRefs, so neither may run before onCreate.
     */
    PhotoPagerAdapter pagerAdapter;

    PhotoViewPager viewPager;

    /**
     * Read later by the anonymous rationale-dialog listener, so it lives in a field;
     * ensureStoragePermission sets it to 2, the only code onRequestPermissionsResult handles
     * itself.
     */
    private int storagePermissionRequest;

    int lastPosition = -1;

    /**
     * When true, onCreate jumps to the page named by the "index_position" intent extra.
     */
    private boolean scrollToIndexEnabled = true;

    /**
     * Evaluated once when the instance is constructed; when false, the wallpaper menu entries are
     * removed and setAsWallpaper and setAsPicture return without acting.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

    /**
     * Gates both the share menu entries and the share intent builders, which return null when it
     * is false.
     */
    private boolean shareEnabled = true;

    private boolean captionsEnabled = true;

    /**
     * Built with the activity so the same object can be registered in onCreate and unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    /**
     * Set just before WallpaperManager.setStream and cleared by the receiver or on failure, so a
     * wallpaper-change broadcast arriving while it is false shows no toast.
     */
    private boolean wallpaperJustSet = false;

    /**
     * Only a starting value: onCreate replaces it from the saved bundle or captionsEnabled, and
     * onRestoreInstanceState sets it again.
     */
    private boolean captionsVisible = captionsEnabled;

    /**
     * Loaded in onCreate and handed unchanged to every fragment getItem creates.
     */
    private ViewerSettings viewerSettings = null;

    /**
     * Keeps weak references to the fragments it has instantiated, keyed by position, so the
     * activity can reach live pages to change their captions without keeping destroyed fragments
     * alive. As a FragmentStatePagerAdapter it may destroy off-screen fragments and later rebuild
     * them through getItem.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * destroyItem clears entries but never removes them, so a lookup may return a reference
         * whose referent is null; every reader checks for that.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Re-reads the three arrays on each call and picks the entry at position from each, so the
         * title and caption arrays need at least as many entries as the file array. The asset path
         * prefix matches getPhotoPath, and the current captionsVisible value is passed so newly
         * built pages match the toggle. It returns null only if resources or an array is null.
         */
        @Override
        public final Fragment getItem(int position) {
            Resources resources = Photogallery_1593936663_a574220581_Content.this.getResources();
            if (resources != null) {
                String[] photo_files = resources.getStringArray(R.array.Photogallery_1593936663_a574220581_photo_files);
                String[] photo_titles = resources.getStringArray(R.array.Photogallery_1593936663_a574220581_photo_titles);
                String[] photo_captions = resources.getStringArray(R.array.Photogallery_1593936663_a574220581_photo_captions);
                if (!(photo_files == null || photo_titles == null || photo_captions == null)) {
                    return PhotoViewerFragment.newInstance("Photogallery_1593936663_a574220581/gallery_2/" + photo_files[position], photo_titles[position], photo_captions[position], Photogallery_1593936663_a574220581_Content.this.captionsVisible, Photogallery_1593936663_a574220581_Content.this.viewerSettings);
                }
            }
            return null;
        }

        /**
         * The page count is the length of the file-name array, read again from resources on every
         * call.
         */
        @Override
        public final int getCount() {
            return Photogallery_1593936663_a574220581_Content.this.getResources().getStringArray(R.array.Photogallery_1593936663_a574220581_photo_files).length;
        }

        /**
         * The base class returns the existing fragment for a live page or creates one through
         * getItem. Either way the result is recorded in fragmentRefs after clearing any older
         * reference for that position. refreshFragment relies on this to get the fragment for a
         * position, and the cast assumes every page is a PhotoViewerFragment.
         */
        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int position) {
            Object item = super.instantiateItem(viewGroup, position);
            if (item != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> weakReference = this.fragmentRefs.get(position);
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.fragmentRefs.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }
            return item;
        }

        @Override
        public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
            super.destroyItem(viewGroup, position, object);
            // Clearing the reference after the base class removes the fragment lets the caption
            // loop in onOptionsItemSelected skip pages that no longer exist.
            WeakReference<Fragment> weakReference = this.fragmentRefs.get(position);
            if (weakReference != null) {
                weakReference.clear();
            }
        }
    }

    /**
     * Registered in onCreate for ACTION_WALLPAPER_CHANGED; it shows one toast per set, because it
     * resets wallpaperJustSet after showing it.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Photogallery_1593936663_a574220581_Content.this.wallpaperJustSet) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Photogallery_1593936663_a574220581_Content.this.wallpaperJustSet = false;
            }
        }
    }

    /** Copies the photo into the public pictures folder and returns its file URI. */
    private Uri exportPhoto(int position, boolean forWallpaper) {
        // getPhotoPath gives the asset path, or the empty-string sentinel for an out-of-range
        // position or a blank file name.
        String photoPath = getPhotoPath(position);
        File file = null;
        if (photoPath != "") {
            Uri uri = Uri.parse(photoPath);
            if (uri != null) {
                String lastPathSegment = uri.getLastPathSegment();
                // The extension keeps its dot: for a last segment "cat.png" it is ".png".
                String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                // Wallpaper exports rename the base to "wallpaper" but keep the extension, so
                // repeated exports become wallpaper.png, wallpaper1.png and so on via
                // uniqueFileUri; other exports keep the original name.
                if (forWallpaper) {
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        lastPathSegment = "wallpaper";
                    } else {
                        lastPathSegment = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (lastPathSegment == null || "".equals(lastPathSegment)) {
                    lastPathSegment = "image";
                    extension = ".jpg";
                }
                File directory;
                // From API 8 the public Pictures directory comes from the platform; older versions
                // build the same Pictures path under the external-storage root by hand, and both
                // end in a fixed subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Minecraft Mods");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Minecraft Mods");
                }
                // Creates the subfolder and any missing parents on the first export.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String absolutePath = directory.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = uniqueFileUri(absolutePath, lastPathSegment, extension);
                }
                if (absolutePath != null) {
                    uri = Uri.parse(absolutePath);
                    if (uri != null) {
                        file = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }
                if (file != null) {
                    try {
                        // The asset is copied first, and only then is the media scanner asked to
                        // index the file so gallery apps and MediaStore can see it. An IOException
                        // deletes the partly written file.
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), file);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                    }
                }
                return uri;
            }
        }
        return null;
    }

    /**
     * Looks up the image in MediaStore by its absolute path in the "_data" column and builds a
     * content URI from the row id; id 42 gives EXTERNAL_CONTENT_URI followed by "/42". If no row
     * matches, for example before the scanner has indexed the file, it inserts a row holding only
     * the path when the file exists, and otherwise returns null.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String absolutePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
        // moveToFirst is false on an empty result, so that case falls through to the insert; the
        // cursor is closed on both paths.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) cursor.close();
        if (file.exists()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_data", absolutePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
        return null;
    }

    /** Appends a counter to the base name until no file of that name exists. */
    private static String uniqueFileUri(String directory, String baseName, String extension) {
        String fileName = baseName + extension;
        int i = 0;
        File file = new File(directory, fileName);
        if (!file.exists()) {
            return "file://" + directory + File.separator + fileName;
        }
        while (file.exists()) {
            i++;
            String candidate = baseName + i + extension;
            file = new File(directory, candidate);
            fileName = candidate;
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Permission gate for setting wallpaper. With write permission already granted it calls
     * setAsWallpaper for the current page at once. Otherwise it requests the permission, going
     * through a rationale dialog first when the system says one should be shown. A grant comes
     * back to onRequestPermissionsResult under code 2, which then calls setAsWallpaper; cancel or
     * denial ends the flow.
     */
    private void ensureStoragePermission() {
        this.storagePermissionRequest = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Only the positive button requests the permission.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Photogallery_1593936663_a574220581_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Photogallery_1593936663_a574220581_Content.this.storagePermissionRequest);
                        }
                    }
                });
                // Returns without requesting; the request is made only if the user taps OK in the
                // dialog.
                return;
            }
            // Uses the same literal code 2 that the field holds, so onRequestPermissionsResult
            // matches both request paths.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return;
        }
        setAsWallpaper(this.viewPager.getCurrentItem());
    }

    /**
     * The bounds check makes positions such as -1 or the page count harmless, which onPageScrolled
     * needs because it passes position + 1 while on the last page.
     */
    private void refreshFragment(int position, boolean visible, boolean animate) {
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.viewPager, position);
            if (photoViewerFragment != null) {
                photoViewerFragment.setCaptionVisible(visible, animate);
            }
        }
    }

    /**
     * Streams the asset in 8 KB chunks until read returns -1. Input is closed before output, and
     * closing the buffered output also flushes it. Any IOException is logged and rethrown so
     * exportPhoto can delete the file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException closeException) {
                closeException.printStackTrace();
                throw closeException;
            }
        }
    }

    /**
     * OK and Cancel share one listener, which tells them apart through its which argument.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener onClickListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

    /**
     * Copies the asset into the app's private files directory under a name made of the current
     * time in milliseconds plus the original extension, such as "<millis>.jpg". It then wraps the
     * copy in a FileProvider content URI whose authority is the package name plus ".provider", so
     * the provider declared for the app must use that authority. The result is null when sharing
     * is off, the path is the sentinel, or any exception occurs.
     */
    private Intent buildShareIntent(int position) {
        Intent result = null;
        if (!this.shareEnabled) {
            return null;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        String photoPath = getPhotoPath(position);
        if (photoPath != "") {
            String extension = photoPath.substring(photoPath.lastIndexOf("."));
            File file = new File(getFilesDir(), System.currentTimeMillis() + extension);
            try (InputStream inputStream = getAssets().open(photoPath);
                 FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                while (true) {
                    // A read count of 0 or -1 ends the copy; the content URI is built only after
                    // the whole asset has been written.
                    int read = inputStream.read(buffer, 0, 1024);
                    if (read > 0) {
                        fileOutputStream.write(buffer, 0, read);
                    } else {
                        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                        // The read grant lets the receiving app open the content URI.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        result = shareIntent;
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
        // Exceptions leave result null, so callers see the same null as when sharing is disabled.
        return result;
    }

    /**
     * Wraps the send intent in a chooser titled share_using; a null from buildShareIntent passes
     * through, and callers then skip startActivity.
     */
    private Intent createShareChooser(int position) {
        if (!this.shareEnabled) {
            return null;
        }
        Intent shareIntent = buildShareIntent(position);
        if (shareIntent != null) {
            return Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return null;
    }

    /**
     * Returns "" for a position outside the array, such as -1 or the array length, or for a blank
     * entry; otherwise it builds the same prefixed asset path getItem uses.
     */
    private String getPhotoPath(int position) {
        String[] fileNames = getResources().getStringArray(R.array.Photogallery_1593936663_a574220581_photo_files);
        if (position < 0 || position >= fileNames.length || "".equals(fileNames[position])) {
            return "";
        }
        return "Photogallery_1593936663_a574220581/gallery_2/" + fileNames[position];
    }

    private void setAsWallpaper(int position) {
        if (this.wallpaperEnabled) {
            // On API 9 and later, or when WallpaperSupport.prefersSetAsChooser() is true, the photo goes
            // to the system "set as" chooser. The direct setStream path below runs only otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.prefersSetAsChooser()) {
                setAsPicture(position);
                return;
            }
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                try {
                    // Setting the flag before setStream means the WALLPAPER_CHANGED broadcast that
                    // follows finds it true and shows the success toast. The IOException branch
                    // clears it again.
                    this.wallpaperJustSet = true;
                    InputStream inputStream = getResources().getAssets().open(photoPath);
                    try { WallpaperManager.getInstance(this).setStream(inputStream); } finally { inputStream.close(); }
                    getActivityTitleForAnalytics();
                    AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", photoPath);
                } catch (IOException e) {
                    this.wallpaperJustSet = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Exports the photo to public storage, turns the file into a MediaStore content URI, and
     * offers it through an ATTACH_DATA chooser so the user picks the app that sets it. If no
     * activity can start the chooser, a WallpaperSupport custom handler is opened when one exists;
     * otherwise the asset is streamed to WallpaperManager as in setAsWallpaper. A null media URI
     * ends the call silently.
     */
    private void setAsPicture(int position) {
        if (this.wallpaperEnabled) {
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                // wallpaperEnabled is true inside this branch, so the export uses the "wallpaper"
                // base name.
                Uri exportedUri = exportPhoto(position, this.wallpaperEnabled);
                Uri mediaUri = findOrInsertMediaUri(this, new File(exportedUri.getPath()));
                if (mediaUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Grants both read and write URI permission to the handling app.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    // The analytics event is sent before the chooser starts, so it is recorded
                    // even if no app can handle the chooser.
                    AnalyticsTracker.trackEvent("Photo", "Set picture as", photoPath);
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperSupport.hasCustomHandler()) {
                            WallpaperSupport.openCustomHandler(this);
                            return;
                        }
                        // No app handles "set as": fall back to setting the wallpaper directly
                        try {
                            if (photoPath != "") {
                                try {
                                    this.wallpaperJustSet = true;
                                    InputStream inputStream = getResources().getAssets().open(photoPath);
                                    try { WallpaperManager.getInstance(this).setStream(inputStream); } finally { inputStream.close(); }
                                    getActivityTitleForAnalytics();
                                    AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", photoPath);
                                } catch (IOException ioException) {
                                    this.wallpaperJustSet = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException nullPointerException) {
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        // During a drag both the page on the left (position) and the one coming in (position + 1)
        // get the current caption state without animation; refreshFragment ignores position + 1
        // past the last page.
        refreshFragment(position, this.captionsVisible, false);
        refreshFragment(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        this.viewPager.activeView = null;
        // After the selection, the newly current page is synced to the shared caption flag.
        refreshFragment(position, this.captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1593936663_a574220581_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Maps the two unpinned detail styles from the base class to their pinned counterparts, such
     * as UnpinnedNoImage to PinnedNoImage, and returns any other style unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        return detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage ? R.style.DetailOverrides_PinnedWithBackgroundImage : detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage ? R.style.DetailOverrides_PinnedNoImage : detailOverridesResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from a shared resource array rather than from this class.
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

    /**
     * Dispatches on the group ids set in onCreateContextMenu: group 1 sets wallpaper through the
     * permission gate and group 3 shares. Group 2 is consumed without action, and any other group
     * goes to the base class. A handled group returns true even when its feature is off or the
     * chooser is null.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int currentItem = this.viewPager.getCurrentItem();
        if (currentItem == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            case 1:
                if (this.wallpaperEnabled) {
                    ensureStoragePermission();
                    break;
                }
                break;
            case 2:
                break;
            case 3:
                if (this.shareEnabled) {
                    Intent shareChooser = createShareChooser(currentItem);
                    if (shareChooser != null) {
                        startActivity(shareChooser);
                        break;
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        int requestedPosition = -1;
        super.onCreate(bundle);
        setToolbarTitle(R.string.Photogallery_1593936663_a574220581_activity_title);
        // A saved bundle without the key yields true; a fresh start takes captionsEnabled. The
        // flag is set before the adapter exists, so the first pages it builds get the right state.
        this.captionsVisible = bundle != null ? bundle.getBoolean("CaptionState", true) : this.captionsEnabled;
        this.viewerSettings = ViewerSettings.getInstance(this);
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(this.wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        // The pager is looked up after super.onCreate, and the layout from setContentView() must
        // contain R.id.pager.
        this.viewPager = findViewById(R.id.pager);
        // The gap between pages is 16dp, e.g. 32 px at density 2.0.
        this.viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);
        if (this.scrollToIndexEnabled) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // -1 means no index was requested, whether the extras or the key are missing.
                requestedPosition = extras.getInt("index_position", -1);
            }
            if (requestedPosition != -1) {
                // smoothScroll is false, so the pager opens directly on the requested page without
                // animating through the ones before it.
                this.viewPager.setCurrentItem(requestedPosition, false);
            }
        }
        // onDelayedAdLoad repeats this same call into the contentAdLayout view.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            // Group id 1 marks the wallpaper entry and group id 3 the share entry;
            // onContextItemSelected switches on these ids.
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Starts from the inflated menu, removes entries for disabled features, then adds the
        // share action in code with id R.id.share, which onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.captions:
                // The current page's caption changes with animation. Every other page with a live
                // fragment in fragmentRefs switches without animation, and pages without one pick
                // up the new flag when getItem builds them. With page 3 current, page 3 animates
                // while pages 2 and 4, if the pager keeps them, change instantly.
                this.captionsVisible = !this.captionsVisible;
                int currentItem = this.viewPager.getCurrentItem();
                refreshFragment(currentItem, this.captionsVisible, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> weakReference = this.pagerAdapter.fragmentRefs.get(i);
                    if (weakReference != null) {
                        fragment = weakReference.get();
                    }
                    PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                    if (!(i == currentItem || photoViewerFragment == null)) {
                        photoViewerFragment.setCaptionVisible(this.captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                // Like the context-menu entry, this goes through the permission gate rather than
                // straight to setAsWallpaper.
                ensureStoragePermission();
                return true;
            case R.id.share:
                Intent shareChooser = createShareChooser(this.viewPager.getCurrentItem());
                if (shareChooser != null) startActivity(shareChooser);
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes other than 2 go to the base class. An empty result array or a denial for code 2
        // does nothing.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper(this.viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            // Reads the same "CaptionState" key and default as onCreate, before the base class
            // restores view state.
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stores the flag under "CaptionState" after the base state, for onCreate and
        // onRestoreInstanceState to read back.
        if (bundle != null) {
            bundle.putBoolean("CaptionState", this.captionsVisible);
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
        // The photo_main layout must provide the pager and contentAdLayout views that onCreate
        // looks up.
        setContentView(R.layout.photo_main);
    }
}
