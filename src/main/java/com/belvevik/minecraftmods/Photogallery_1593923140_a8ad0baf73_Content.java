/*
 * An Android activity that shows a swipeable pager of photos bundled as app assets, with captions
 * that can be toggled, and actions to share a photo or set it as wallpaper. File names, titles and
 * captions come from three parallel string arrays, and a photo's asset path is built from the file
 * name. The adapter builds one fragment per page and keeps weak references to them, so a caption
 * toggle can reach the pages that are live. To set a wallpaper, the code first checks the storage
 * permission, then either copies the asset to public Pictures and offers an ATTACH_DATA chooser,
 * or writes it through WallpaperManager. A pending flag shared with a broadcast receiver decides
 * when a success toast appears, and caption visibility survives recreation under the
 * "CaptionState" key.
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
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
 * Implements the page-change listener so that pager callbacks can keep each page's caption in step
 * with captionsVisible.
 */
public class Photogallery_1593923140_a8ad0baf73_Content
        extends AndromoActivity
        implements ViewPager.OnPageChangeListener {

    
    /**
     * Static, so it is shared by every instance; it is used only in isParentReachable.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    
    PhotoViewPager photoPager;
    PhotoPagerAdapter pagerAdapter;
    int index = -1;
    
    private boolean useIntentIndex = true;
    /**
     * Evaluated once, when the activity is constructed. It gates the context menu entry, the
     * options menu item and both wallpaper paths.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    
    /**
     * A single receiver instance, so the object unregistered in onDestroy is the same one
     * registered in onCreate.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    
    /**
     * Set to true only just before a direct WallpaperManager write. It is reset on IOException and
     * cleared by the receiver after it shows the toast.
     */
    private boolean wallpaperSetPending = false;
    
    /**
     * Instance initializers run in textual order, so this reads captionsEnabled after it has been
     * set and starts as true. onCreate and onRestoreInstanceState may overwrite it.
     */
    private boolean captionsVisible = captionsEnabled;
    
    /**
     * Assigned in onCreate before the adapter is created, so every fragment built in getItem
     * receives the instance.
     */
    private ViewerSettings viewerSettings = null;
    
    /**
     * Set to 2 in ensureStorageThenWallpaper before any request is made.
     * onRequestPermissionsResult matches the literal case 2, so the two values must stay equal.
     */
    private int storageRequestCode;
    
    /**
     * Receives ACTION_WALLPAPER_CHANGED, which fires for any wallpaper change, including changes
     * made by other apps.
     */
    final class WallpaperSetReceiver
            extends BroadcastReceiver {

        public final void onReceive(Context context,
                                    Intent intent) {

            // A toast appears only when this activity wrote the wallpaper directly. Changes made
            // through the chooser path never set the flag, so they show no toast.
            if (Photogallery_1593923140_a8ad0baf73_Content.this.wallpaperSetPending) {
                Toast.makeText(context,
                               R.string.wallpaper_set_successfully,
                               Toast.LENGTH_LONG).show();
                // Cleared so that a later, unrelated wallpaper change shows no second toast.
                Photogallery_1593923140_a8ad0baf73_Content.this.wallpaperSetPending = false;
            }
        }
    }

    /**
     * A state-saving pager adapter whose pages are PhotoViewerFragments. It also records a weak
     * reference to each page by position, so the caption toggle can reach live pages without
     * keeping them in memory.
     */
    public final class PhotoPagerAdapter
            extends FragmentStatePagerAdapter {
        
        /**
         * Keys are pager positions. Entries are cleared but never removed, so the map holds at
         * most one entry per position that has been visited.
         */
        Map<Integer, WeakReference<Fragment>>    fragmentRefs;                

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            
            fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }
        
        @Override
        public final void destroyItem(ViewGroup container,
                                      int position,
                                      Object object) {
            
            // The superclass detaches the fragment first. The map entry stays with a null
            // referent, and the caption loop in onOptionsItemSelected skips it.
            super.destroyItem(container, position, object);
            
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
            
        }

        /**
         * Indexes all three arrays with the same position, so the title and caption arrays need at
         * least as many entries as the files array. For example, with files {a.jpg, b.jpg, c.jpg},
         * position 2 gives the path ".../gallery_1/c.jpg" with titles[2] and captions[2]. The
         * current captionsVisible is passed in, so a page built after a toggle starts in the right
         * state.
         */
        @Override
        public final Fragment getItem(int position) {
            
            Resources r = getResources();
            
            if (r != null) {
                String[] galleryFiles = r.getStringArray(R.array.Photogallery_1593923140_a8ad0baf73_photo_files);
                String[] photoTitles = r.getStringArray(R.array.Photogallery_1593923140_a8ad0baf73_photo_titles);
                String[] photoCaptions = r.getStringArray(R.array.Photogallery_1593923140_a8ad0baf73_photo_captions);
                
                if (galleryFiles != null &&
                        photoTitles != null &&
                        photoCaptions != null) {
                    return PhotoViewerFragment.newInstance("Photogallery_1593923140_a8ad0baf73/gallery_1/" + galleryFiles[position],
                                                       photoTitles[position], photoCaptions[position],
                                                       captionsVisible, viewerSettings);
                }
            }
            
            // Reached only when resources are unavailable or an array lookup returned null.
            return null;
        }
        
        @Override
        public final int getCount() {
            // The page count comes from the files array alone; the lengths of the title and
            // caption arrays are not checked.
            return getResources().getStringArray(R.array.Photogallery_1593923140_a8ad0baf73_photo_files).length;
        }
        
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            
            // The library returns the fragment already held for this position if there is one;
            // otherwise it calls getItem.
            Object newFragment = super.instantiateItem(container, position);
            
            if (newFragment != null) {
                
                // Retain a reference to the newly instantiated fragment
                PhotoViewerFragment newPhotoFragment = (PhotoViewerFragment) newFragment;
                // Any reference left from an earlier instance at this position is cleared before
                // it is replaced.
                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }
                
                fragmentRefs.put(position, new WeakReference<Fragment>(newPhotoFragment));
            }
            
            return newFragment;
        }
    }
    
    /**
     * Returns "" for an index outside the array or an empty file name, and callers treat "" as
     * meaning no photo. For example, index 0 with "a.jpg" gives
     * "Photogallery_1593923140_a8ad0baf73/gallery_1/a.jpg", and index -1 gives "".
     */
    private String getPhotoAssetPath(int photoIndex) {
        
        String assetPath = "";
        
        String[] galleryFiles = getResources().getStringArray(R.array.Photogallery_1593923140_a8ad0baf73_photo_files);
        
        if (photoIndex >= 0 && photoIndex < galleryFiles.length) {
            
            String photoFileName = galleryFiles[photoIndex];
            
            if (!"".equals(photoFileName)) {
                
                assetPath = "Photogallery_1593923140_a8ad0baf73/gallery_1/" + photoFileName;
                
            }
        }
        
        return assetPath;
    }
    
    /**
     * Has two routes: delegating to setPhotoAs (copy plus chooser), or writing the asset stream
     * straight to WallpaperManager.
     */
    private void setAsWallpaper(int photoIndex) {
        
        if (wallpaperEnabled) {
            
            // On API 9 and above this is always true, so the direct write below runs only on older
            // versions where prefersSetAsChooser returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ||
                    WallpaperSupport.prefersSetAsChooser()) {

                setPhotoAs(photoIndex);

                return;
            }

            String photoAssetPath = getPhotoAssetPath(photoIndex);

            if (photoAssetPath != "") {

                try {
                    // Raised before the write so that the flag is already set when the change
                    // broadcast reaches WallpaperSetReceiver.
                    this.wallpaperSetPending = true;

                    InputStream is = getResources().getAssets().open(photoAssetPath);
                    WallpaperManager wpm = WallpaperManager.getInstance(this);

                    // The asset stream is closed even when setStream throws.
                    try { wpm.setStream(is); } finally { is.close(); }

                    getActivityTitleForAnalytics();
                    AnalyticsTracker.trackEvent(
                            "Photo",
                            "Set as wallpaper",
                            photoAssetPath);

                } catch (IOException e) {
                    // Reset so that a later wallpaper change is not reported as a success.
                    this.wallpaperSetPending = false;

                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private Uri copyToPictures(int photoIndex, boolean makeWallpaper) {

        // Returns the file Uri of the copy
        Uri retVal = null;

        String baseName = "";
        String assetFileName = "";
        String extension = "";

        String photoAssetPath = getPhotoAssetPath(photoIndex);

        if (!photoAssetPath.equals("")) {
            Uri photoAssetUri = Uri.parse(photoAssetPath);
            if (photoAssetUri != null) {

                assetFileName = photoAssetUri.getLastPathSegment();

                // The extension keeps its dot; for example, "b.png" gives ".png".
                extension = assetFileName.substring(assetFileName.lastIndexOf("."));
                baseName = assetFileName;

                // With makeWallpaper set, the base name is "wallpaper", so repeated copies of
                // b.png become wallpaper.png, wallpaper1.png and so on.
                if (makeWallpaper) {
                    if (assetFileName != null && !"".equals(assetFileName)) {
                        baseName = "wallpaper";
                        extension = assetFileName.substring(assetFileName.lastIndexOf("."));
                    } else {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else {
                    if (assetFileName == null || "".equals(assetFileName)) {
                        baseName = "image";
                        extension = ".jpg";
                    }
                }


                File imageDir = null;

                // API 8 and above use the public Pictures directory. Older builds assemble a
                // "Pictures" path under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    imageDir = new File (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                                         File.separator + "Minecraft Mods");
                } else {
                    imageDir = new File(Environment.getExternalStorageDirectory() +
                                            File.separator + "Pictures" +
                                            File.separator + "Minecraft Mods");
                }

                if (!imageDir.exists()) {
                    // mkdirs also creates any missing parent directories.
                    imageDir.mkdirs();
                }

                String destinationPath = imageDir.getAbsolutePath();
                if(destinationPath != null){
                    destinationPath = uniqueFileUrl(destinationPath, baseName, extension);
                }

                File destinationFile = null;
                if (destinationPath != null) {
                    retVal = Uri.parse(destinationPath);

                    if (retVal != null) {
                        destinationFile = new File(retVal.getPath());

                    }
                }

                if (destinationFile != null) {
                    //Copying the original image to this file so that it can be handed to the activity that asks for it
                    try {
                        // AssetManager.openFd throws an IOException for an asset stored compressed
                        // in the package, and that exception lands in the catch below.
                        copyAssetToFile(this.getResources().getAssets().openFd(photoAssetPath), destinationFile);

                        // Asks the media scanner to index the new file so that gallery apps can
                        // list it.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, retVal));

                    } catch (IOException e) {
                        // A failed copy is logged and deleted; the Uri of the planned
                        // destination is still returned, and findOrInsertMediaUri finds no file.
                        e.printStackTrace();
                        destinationFile.delete();
                    }
                }
                return retVal;
            }
        }

        return null;
    }
    
    /**
     * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
     * returns its content Uri. If there is no row and the file exists, it inserts one; otherwise
     * it returns null.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        
        String path = file.getAbsolutePath();
        
        ContentResolver resolver = context.getContentResolver();
        Uri mediaUri = null;
        Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                  new String[] { MediaStore.Images.Media._ID },
                                  MediaStore.Images.Media.DATA + "=? ",
                                  new String[] { path }, null);
        // moveToFirst returns false when the query matched no row.
        if (c != null && c.moveToFirst()) {
            // Found existing entry
            int idIdx = c.getColumnIndex(MediaStore.Images.Media._ID);
            int id = c.getInt(idIdx);
            c.close();
            // For example, id 42 gives EXTERNAL_CONTENT_URI with "/42" appended.
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        String.valueOf(id));
        } else {
            if (c != null) c.close();
            // A row is inserted only for a file that exists, so a failed copy yields null and
            // setPhotoAs does nothing.
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                mediaUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                mediaUri = null;
            }
        }
        
        return mediaUri;
    }

    private static String uniqueFileUrl(String path,
                                          String prefix,
                                          String extension) {
        String fileName = prefix + extension;
        File file = new File(path, fileName);
        int counter = 0;

        while (file.exists()) {
            // Pre-increment, so the first retry uses suffix 1 rather than 0.
            fileName = prefix + ++counter + extension;
            file = new File(path, fileName);
        }

        return "file://" + path + File.separator + fileName;
    }
    
    /**
     * Runs setAsWallpaper on the current page only once WRITE_EXTERNAL_STORAGE is granted.
     * Otherwise it starts a request, optionally after a rationale dialog, and the work continues
     * in onRequestPermissionsResult.
     */
    private void ensureStorageThenWallpaper() {
        
        this.storageRequestCode = 2;
        
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

            // When the platform says to show a rationale, the dialog is shown first. Its single
            // listener handles both buttons, and only the positive button sends the request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                
                showPermissionRationale(
                        this.getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                    
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                if (i == DialogInterface.BUTTON_POSITIVE) {

                                    ActivityCompat.requestPermissions(
                                            Photogallery_1593923140_a8ad0baf73_Content.this,
                                            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                            Photogallery_1593923140_a8ad0baf73_Content.this.storageRequestCode);
                                }
                            }
                        });

                return;
            }

            // Both request paths return at once; the grant arrives asynchronously in
            // onRequestPermissionsResult, which then calls setAsWallpaper.
            ActivityCompat.requestPermissions(
                    this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    this.storageRequestCode);
            
            return;
        }
        
        // Permission is already held, so the wallpaper is set for the page showing now.
        setAsWallpaper(this.photoPager.getCurrentItem());
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        
        // Code 2 is handled here and returns without calling super; every other code goes to the
        // superclass.
        switch (requestCode) {
            // Handle request for writing to external storage
            case 2:
                // grantResults can be empty when the request is interrupted, which is why the
                // length is checked before indexing.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Uses the page current when the result arrives, which may differ from the
                    // page shown when the request was made.
                    setAsWallpaper(this.photoPager.getCurrentItem());

                }

                return;
        }
        
        super.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults);
    }

    /**
     * Shows a dialog with OK and Cancel, both wired to the same listener. The listener tells the
     * buttons apart by the which argument.
     */
    private void showPermissionRationale(
            String rationaleMessage,
            DialogInterface.OnClickListener dialogListener) {

        android.support.v7.app.AlertDialog dlg =
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(rationaleMessage)
                                       .setPositiveButton(android.R.string.ok, dialogListener)
                                       .setNegativeButton(android.R.string.cancel, dialogListener)
                                       .create();
        dlg.show();
    }

    /**
     * Streams the asset into the file through 8 KiB buffered streams and closes both streams in
     * finally.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File file) throws IOException {
        InputStream is = null;
        OutputStream os = null;

        try {
            byte[] buffer = new byte[8 * 1024];
            int read;

            is = new BufferedInputStream(assetFd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(file));

            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            
            // Rethrown so that the caller's catch in copyToPictures deletes the partial file.
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }

                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                
                // An IOException raised while closing is also rethrown. If it occurs during the
                // handling of an earlier exception, it replaces that exception.
                throw e;
            }
        }
    }
    
    /**
     * Copies the asset into the app's internal files directory and returns an ACTION_SEND intent
     * carrying a FileProvider content Uri. Returns null when sharing is off, the index has no
     * asset, or any step throws.
     */
    private Intent buildShareIntent(int photoIndex) {
        
        if (shareEnabled) {
            
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            
            sendIntent.setType("image/*");

            String photoFile = getPhotoAssetPath(photoIndex);
            
            if (photoFile != "") {
                
                String photoExtension = photoFile.substring(photoFile.lastIndexOf("."));
                
                // The name is the current time in milliseconds plus the extension, for example
                // "12345.jpg", so each share writes a new file.
                String shareFileName = System.currentTimeMillis() + photoExtension;
                
                File shareFile = new File(getFilesDir(), shareFileName);
                try (InputStream photoFileStream = getAssets().open(photoFile);
                     FileOutputStream shareFileStream = new FileOutputStream(shareFile)) {
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    
                    // read returns -1 at the end of the stream. The loop stops on any count that
                    // is not positive.
                    do {
                        bytesRead = photoFileStream.read(buffer, 0, buffer.length);
                        if (bytesRead > 0) {
                            shareFileStream.write(buffer, 0, bytesRead);
                        }
                    } while (bytesRead > 0);
                    
                    // The authority must equal the app's declared provider authority, package name
                    // plus ".provider". getUriForFile throws otherwise, and the catch below turns
                    // that into null.
                    Uri shareFileUri = FileProvider.getUriForFile(
                            getApplicationContext(),
                            getPackageName() + ".provider",
                            shareFile);
                    
                    // Lets the receiving app read the content Uri without any storage permission.
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
                    
                    return sendIntent;
                    
                } catch (Exception ex) {
                    return null;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Wraps the share intent in a chooser titled share_using. A null from buildShareIntent is
     * passed on, so callers skip startActivity.
     */
    private Intent buildShareChooser(int photoIndex) {
        
        if (shareEnabled) {
            Intent shareIntent = buildShareIntent(photoIndex);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        
        return null;
    }
    
    /**
     * Applies the caption state to the page at photoIndex.
     */
    private void updateFragmentCaptions(int photoIndex,
                                        boolean captionsVisible,
                                        boolean animate) {
        
        // Out-of-range positions are ignored. On the last page, position + 1 from onPageScrolled
        // equals getCount and is dropped here.
        if (photoIndex >= 0 && photoIndex < this.pagerAdapter.getCount()) {
        
            // Reuses the live fragment at this position, or creates one through getItem, so the
            // call can build a page that is not yet live.
            PhotoViewerFragment photoFragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.photoPager, photoIndex);
            
            if (photoFragment != null) {
                photoFragment.setCaptionVisible(captionsVisible, animate);
            }
        }
    }

    /**
     * Maps the two unpinned detail styles to their pinned counterparts and returns any other style
     * id unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        
        int resId = super.getDetailOverridesResId();
        
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        
        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1593923140_a8ad0baf73_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Delegates to the shared static helper, passing the "material" key.
     */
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
     * Handles the floating context menu built in onCreateContextMenu, acting on the page showing
     * now.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        
        int photoIndex = this.photoPager.getCurrentItem();
        
        if (photoIndex == -1) {
            return super.onContextItemSelected(item);
        }
        
        // Group ids match those used in onCreateContextMenu: 1 for wallpaper and 3 for share.
        // Group 2 is consumed without any action.
        switch (item.getGroupId()) {
            // Set as wallpaper item
            case 1:
                if (this.wallpaperEnabled) {
                    ensureStorageThenWallpaper();
                }
                break;
                
            case 2:
                break;
                
            // Share item
            case 3:
                if (this.shareEnabled) {
                    Intent shareIntent = buildShareChooser(photoIndex);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            
            default:
                return super.onContextItemSelected(item);
        }
        
        return true;
    }
    
    /**
     * The order matters: caption state and viewerSettings are set before the adapter exists, and
     * the adapter is attached before the launch index is applied.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
              
        setToolbarTitle(R.string.Photogallery_1593923140_a8ad0baf73_activity_title);

        boolean captionsVisible = this.captionsEnabled;

        if (savedInstanceState != null) {
            // Defaults to true when the bundle lacks the key.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        this.captionsVisible = captionsVisible;
        
        this.viewerSettings = ViewerSettings.getInstance(this);
        
        // Register broadcast receiver to track set as wallpaper
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so each instance holds exactly one
        // registration while it is alive.
        registerReceiver(this.wallpaperReceiver, wallpaperFilter);

        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        this.photoPager = findViewById(R.id.pager);

        // Converts 16 dp to pixels; for example, a density of 2.0 gives 32, and the cast truncates
        // any fraction.
        int pagerMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                                                         getResources().getDisplayMetrics());

        this.photoPager.setPageMargin(pagerMargin);
        // The adapter must be set before setCurrentItem, or the pager has no pages to move to.
        this.photoPager.setAdapter(this.pagerAdapter);
        this.photoPager.setOnPageChangeListener(this);

        // Open at the position passed by the launching intent
        int requestedIndex = -1;

        if (useIntentIndex) {
            Bundle launchBundle = getIntent().getExtras();

            // -1 means no extra was passed, and the pager stays on page 0.
            requestedIndex = (launchBundle != null) ? launchBundle.getInt("index_position", -1) : -1;
            if (requestedIndex != -1) {
                // false jumps straight to the page without a scroll animation.
                this.photoPager.setCurrentItem(requestedIndex, false);
            }
        }
        
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // Loads an ad into the layout's ad container. onDelayedAdLoad repeats this for the same
        // container.
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }

    /**
     * Items are added by group id (1 for wallpaper, 3 for share) with item id 0, so
     * onContextItemSelected tells them apart by group.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                    View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        
        super.onCreateContextMenu(menu, v, menuInfo);
        
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }
    
    //
    // Main activity overrides
    //
    
    @Override
    protected void setContentView() {
        // The layout must contain R.id.pager and R.id.contentAdLayout, both looked up in onCreate.
        setContentView(R.layout.photo_main);
    }
    
    /**
     * Inflates the viewer menu, removes the items for disabled features, and adds a share action
     * in code.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem shareItem;
        
        MenuInflater menuInflater = this.getMenuInflater();
        
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
        
        if (menu != null) {
            if (captionsEnabled == false) {
                menu.removeItem(R.id.captions);
            }
            
            if (wallpaperEnabled == false) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        
        if (shareEnabled) {
            // Added in code rather than inflated. Its id, R.id.share, is handled in
            // onOptionsItemSelected.
            shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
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
    
    /**
     * The captions toggle is handled first and returns early; wallpaper and share are handled in
     * the switch, and anything else goes to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        
        if (itemId == R.id.captions) {

            // Flipped before any page is updated, so fragments built later by getItem also see the
            // new value.
            this.captionsVisible = !captionsVisible;

            int currentPhotoIndex = this.photoPager.getCurrentItem();

            // The current page animates its change; the other live pages below switch at once.
            updateFragmentCaptions(currentPhotoIndex, captionsVisible, true);

            // Update the captions of the other pages that are already instantiated
            for (int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                // Don't update the current page - taken care of above
                if (i == currentPhotoIndex) {
                    continue;
                }

                // An entry can be missing, or its referent cleared by destroyItem or the garbage
                // collector. Both cases give null and are skipped.
                WeakReference<Fragment> fragmentRef = this.pagerAdapter.fragmentRefs.get(i);
                PhotoViewerFragment photoFragment =
                        fragmentRef == null ? null : (PhotoViewerFragment) fragmentRef.get();
                
                if (photoFragment != null) {
                    photoFragment.setCaptionVisible(captionsVisible, false);
                }
            }

            return true;
        }
        
        // Wallpaper goes through the permission check first. Share builds its chooser for the
        // current page, and a null chooser starts nothing.
        switch (itemId) {
            case R.id.set_as_wallpaper:
                ensureStorageThenWallpaper();
                break;
            case R.id.share:
                Intent shareChooser = buildShareChooser(this.photoPager.getCurrentItem());
                if (shareChooser != null) startActivity(shareChooser);
                break;
                
            default:
                return super.onOptionsItemSelected(item);
        }
        
        return true;
    }
    
    /**
     * During a swipe, the page at position and the page after it can both be on screen, so both
     * are synced without animation.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateFragmentCaptions(position, this.captionsVisible, false);
        updateFragmentCaptions(position + 1, this.captionsVisible, false);
    }
    
    @Override
    public final void onPageSelected(int position) {
        
        // Clears the pager's activeView before the newly selected page is synced.
        this.photoPager.activeView = null;

        updateFragmentCaptions(position, this.captionsVisible, false);
    }
    
    @Override
    public final void onPageScrollStateChanged(int state) {
        // Ignored
    }
    
    /**
     * Copies the photo to public storage, resolves a MediaStore Uri for it, and offers an
     * ACTION_ATTACH_DATA chooser. If no activity takes the chooser, it falls back to a custom
     * handler or a direct WallpaperManager write.
     */
    private void setPhotoAs(int photoIndex) {

        if (this.wallpaperEnabled) {
            
            String photoAssetPath = getPhotoAssetPath(photoIndex);
            
            if (photoAssetPath != "") {

                // wallpaperEnabled is true inside this branch, so the copy is always named
                // wallpaper with a numeric suffix when needed.
                Uri copiedSdCardFileUri = copyToPictures(photoIndex, wallpaperEnabled);


                Uri setAsMediaUri = findOrInsertMediaUri(
                        this,
                        new File(copiedSdCardFileUri.getPath()));

                // A null media Uri skips the chooser entirely, and nothing is shown to the user.
                if (setAsMediaUri != null) {

                    // ATTACH_DATA with an image type lets the user choose which app uses the
                    // picture, for example as wallpaper.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    
                    intent.setDataAndType(setAsMediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                         | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    
                    Intent chooserIntent = Intent.createChooser(
                            intent,
                            getString(R.string.set_as_chooser_title));
                    
                    // NEW_TASK starts the chooser in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    
                    getActivityTitleForAnalytics();
                    AnalyticsTracker.trackEvent(
                            "Photo",
                            "Set picture as", photoAssetPath);

                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        // Reached only when no activity can handle the chooser.
                        if (WallpaperSupport.hasCustomHandler()) {
                            WallpaperSupport.openCustomHandler(this);
                        } else {
                            // No activity can take the image, so set it as wallpaper directly
                            try {
                                if (photoAssetPath != "") {
                                    try {
                                        // The same direct write as in setAsWallpaper, so the
                                        // receiver's success toast applies here too.
                                        this.wallpaperSetPending = true;

                                        InputStream is = getResources().getAssets().open(photoAssetPath);
                                        WallpaperManager wpm = WallpaperManager.getInstance(this);

                                        try { wpm.setStream(is); } finally { is.close(); }

                                        getActivityTitleForAnalytics();
                                        AnalyticsTracker.trackEvent(
                                                "Photo",
                                                "Set as wallpaper",
                                                photoAssetPath);
                                    } catch (IOException ex) {
                                        this.wallpaperSetPending = false;

                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException ex) {
                                // Ignored
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the content ad again into the same container used in onCreate.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        
        LinearLayout layout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, layout, AdConfig.CONTENT);
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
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
    public void onDestroy() {
        super.onDestroy();
        
        // Pairs with the registration in onCreate. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }
    
    /**
     * Reads the same key that onSaveInstanceState writes, defaulting to true, before calling the
     * superclass.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }
    
    /**
     * Saves the caption state under "CaptionState", which onCreate and onRestoreInstanceState read
     * back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }
}
