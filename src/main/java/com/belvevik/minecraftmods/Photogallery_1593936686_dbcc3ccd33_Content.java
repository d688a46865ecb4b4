/*
 * Shows a fixed set of photos bundled as assets in a swipeable pager, one fragment per entry of a
 * string-array resource, with menu actions to toggle captions, share the current photo and set it
 * as wallpaper. Caption visibility is one activity-wide flag, saved under "CaptionState" and
 * pushed into fragments as pages scroll or are selected and when the menu toggles it. Setting a
 * wallpaper first passes a storage-permission check, then either copies the asset into the public
 * Pictures folder and offers a "set as" chooser, or streams the asset straight into
 * WallpaperManager. A receiver registered for the whole activity lifetime shows a toast when the
 * wallpaper-changed broadcast arrives while such a direct set is pending. Sharing copies the asset
 * into app-private storage and hands it out through a FileProvider URI.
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

public class Photogallery_1593936686_dbcc3ccd33_Content extends AndromoActivity implements 
    ViewPager.OnPageChangeListener {
  
  /**
   * Static, so one helper serves every instance of this activity; here it is consulted only by
   * isParentReachable.
   */
  private static NavigationHelper navigationHelper = new NavigationHelper();
  
  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;
  int selectedIndex = -1;
  /**
   * When true, onCreate opens the pager at the page given by the "index_position" extra.
   */
  private boolean useIntentIndex = true;
  /**
   * Evaluated once per instance; false hides both wallpaper menu entries and turns setAsWallpaper
   * and setPictureAs into no-ops.
   */
  private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
  private boolean shareEnabled = true;
  /**
   * Also seeds captionsVisible, whose initializer runs after this one because it is declared
   * further down.
   */
  private boolean captionsEnabled = true;
  /**
   * Set to 2 before every request; onRequestPermissionsResult matches that same literal.
   */
  private int permissionRequestCode;
  private Uri saveToPictures(int index, boolean renameFile) {
    String photoPath = getPhotoPath(index);
    Uri photoUri = null;
    Uri imageUri = null;
    File imageFile = null;
    String parent = Environment.DIRECTORY_PICTURES;
    // getPhotoPath returns the literal "" on a miss, and string literals are interned, so this
    // reference comparison detects that case.
    if (photoPath != "") {
      photoUri = Uri.parse(photoPath);
      if (photoUri != null) {
        String uriName = photoUri.getLastPathSegment();
        // Takes the text from the last dot on, e.g. ".png" for "cat.png".
        String suffix = uriName.substring(uriName.lastIndexOf("."));
        String prefix = uriName;
        
        if (renameFile) {
          prefix = "wallpaper";
          if (uriName == null || "".equals(uriName)) {
            suffix = ".jpg";
          } else {
            suffix = uriName.substring(uriName.lastIndexOf("."));
          }
        } else {
          if (uriName == null || "".equals(uriName)) {
            prefix = "image";
            suffix = ".jpg";
          }
        }
        
        File appStorageDir;
        // FROYO and later ask the platform for the public Pictures folder; older builds assemble
        // the same layout by hand under external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          appStorageDir = new File(Environment.getExternalStoragePublicDirectory(parent), 
              File.separator + "Minecraft Mods");
        } else {
          appStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" 
              + File.separator + "Minecraft Mods");
        }
        // Creates the album folder on first use, including any missing parents.
        if (!appStorageDir.exists()) {
          appStorageDir.mkdirs();
        }
        String destUriStr = appStorageDir.getAbsolutePath();
        if (destUriStr != null) {
          destUriStr = uniqueFileUri(destUriStr, prefix, suffix);
        }
        if (destUriStr != null) {
          imageUri = Uri.parse(destUriStr);
          if (imageUri != null) {
            imageFile = new File(imageUri.getPath());
          }
        }
        if (imageFile != null) {
          try {
            // openFd only works for assets stored uncompressed in the APK. Any IOException is
            // logged and the partial file deleted; the URI of the intended file is still returned.
            copyAssetToFile(getResources().getAssets().openFd(photoPath), imageFile);
            // Scanning makes the copy visible to galleries and lets findMediaUri find its
            // MediaStore row.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
          } catch (IOException ioe) {
            ioe.printStackTrace();
            imageFile.delete();
          }
        }
      }
    }
    return imageUri;
  }
  /**
   * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
   * returns its content URI with the _ID appended, e.g. .../images/media/42. If no row exists yet,
   * as when the scan has not finished, it inserts one holding only DATA and returns the inserted
   * URI; if the file itself is missing it returns null.
   */
  private static Uri findMediaUri(Context context, File file) {
    String path = file.getAbsolutePath();
    Uri imageUri = null;
    
    // Create the query:
    Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        new String[] { MediaStore.Images.Media._ID },
        MediaStore.Images.Media.DATA + "=? ",
        new String[] { path }, null);
    // moveToFirst is false for an empty result; only the first matching row is used.
    if (cursor != null && cursor.moveToFirst()) {
      int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
      // The cursor is closed on both branches before any URI is built or inserted.
      cursor.close();
      imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,String.valueOf(id));
    } else {
      if (cursor != null) cursor.close();
      if (file.exists()) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      } else {
        return null;
      }
    }
    return imageUri;
  }
  /**
   * Generates a file URI for a file that does not exist yet in the specified base directory,
   * built from the given name and extension.
   * 
   * @param base The base directory (without a trailing slash)
   * @param name The base name of the file (before the period)
   * @param ext The extension of the file (including the period)
   */
  private static String uniqueFileUri(String base, String name, String ext) {
    String nextName = name + ext;
    File nextFile = new File(base, nextName);
    int counter = 0;
    while (nextFile.exists()) {
      counter++;
      nextName = name + counter + ext;
      nextFile = new File(base, nextName);
    }
    return "file://" + base + File.separator + nextName;
  }
  
  /**
   * Entry point for both the options menu and the context menu. With WRITE_EXTERNAL_STORAGE
   * already granted it sets the current page as wallpaper at once; otherwise it requests the
   * permission, optionally after a rationale dialog, and onRequestPermissionsResult continues the
   * flow.
   */
  private void ensureStoragePermission() {
    permissionRequestCode = 2;
    if (ContextCompat.checkSelfPermission(this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      // ask user to allow permission
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        // user rejected to access external storage folder
        showPermissionRationale(getString(R.string.file_save_permission_request),
            new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialog, int which) {
            // OK and Cancel share this listener, so only the positive button leads to a request;
            // Cancel ends the flow silently.
            if (which == DialogInterface.BUTTON_POSITIVE) {
              ActivityCompat.requestPermissions(
                  Photogallery_1593936686_dbcc3ccd33_Content.this,
                  new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                  permissionRequestCode);
            }
          }
        });
      } else {
        // need to ask user to grant write external storage permission
        ActivityCompat.requestPermissions(this,
            new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
            permissionRequestCode);
      }
    } else {
      // has required permission
      setAsWallpaper(pager.getCurrentItem());
    }
  }
  /**
   * Positions outside the adapter range are ignored, so position + 1 on the last page is harmless.
   * instantiateItem returns the adapter's fragment for that position, creating it if needed, and
   * refreshes the weak cache as a side effect.
   */
  private void applyFragmentState(int position, boolean show, boolean animate) {
    if (position >= 0 && position < pagerAdapter.getCount()) {
      PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
      if (fragment != null) {
        fragment.setCaptionVisible(show, animate);
      }
    }
  }
  /**
   * Streams the asset in 8 KB chunks into destFile, logging and rethrowing any IOException;
   * saveToPictures deletes the partial file when this throws.
   */
  private static void copyAssetToFile(AssetFileDescriptor afd, File destFile) throws IOException {
    InputStream is = null;
    OutputStream os = null;
    try {
      byte[] buffer = new byte[8192];
      is = new BufferedInputStream(afd.createInputStream());
      os = new BufferedOutputStream(new FileOutputStream(destFile));
      // read returns -1 at end of stream and may fill only part of the buffer, so exactly count
      // bytes are written each pass.
      for (int count; (count = is.read(buffer)) != -1;) {
        os.write(buffer, 0, count);
      }
    } catch (IOException ioe) {
      ioe.printStackTrace();
      throw ioe;
    } finally {
      // Closing the buffered output flushes its last chunk, so a failure here is rethrown like a
      // copy failure.
      try {
        if (is != null) {
          is.close();
        }
        if (os != null) {
          os.close();
        }
      } catch (IOException ioe) {
        ioe.printStackTrace();
        throw ioe;
      }
    }
  }
  /**
   * Both buttons report to the same listener, which tells them apart by the which argument.
   */
  private void showPermissionRationale(String messageBody, DialogInterface.OnClickListener listener) {
    new android.support.v7.app.AlertDialog.Builder(this)
        .setMessage(messageBody)
        .setPositiveButton(android.R.string.ok, listener)
        .setNegativeButton(android.R.string.cancel, listener)
        .create()
        .show();
  }
  /**
   * Copies the asset into getFilesDir() under the current millisecond count plus the original
   * extension, e.g. cat.png becomes 1234567.png, and returns an ACTION_SEND intent carrying its
   * FileProvider URI. Returns null when sharing is off, the index has no photo, or anything in the
   * copy or FileProvider.getUriForFile throws.
   */
  private Intent buildShareIntent(int index) {
    if (shareEnabled) {
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("image/*");
      String photoPath = getPhotoPath(index);
      if (photoPath != "") {
        String filename = photoPath.substring(photoPath.lastIndexOf("."));
        filename = System.currentTimeMillis() + filename;
        File f = new File(getFilesDir(), filename);
        // Both streams are closed when the block exits, whether normally or by an exception.
        try (InputStream in = getAssets().open(photoPath); OutputStream out = new FileOutputStream(f)) {
          byte[] buf = new byte[1024];
          int len;
          while ((len = in.read(buf, 0, buf.length)) > 0) {
            out.write(buf, 0, len);
          }
          //prepare the file for sending via an intent
          Uri uri = FileProvider.getUriForFile(
              getApplicationContext(), getPackageName() + ".provider", f);
          // Lets the receiving app read the content URI without holding any storage permission.
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          intent.putExtra(Intent.EXTRA_STREAM, uri);
        } catch (Exception e) {
          return null;
        }
        return intent;
      } else {
        return null;
      }
    }
    return null;
  }
  /**
   * Wraps the share intent in a titled chooser; null passes through, so both callers check before
   * startActivity.
   */
  private Intent createShareChooser(int index) {
    if (shareEnabled) {
      Intent intent = buildShareIntent(index);
      if (intent != null) {
        return Intent.createChooser(intent, getString(R.string.share_using));
      }
    }
    return null;
  }
  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }
  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Photogallery_1593936686_dbcc3ccd33_activity_title);
  }
  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }
  /**
   * Maps the two unpinned detail styles to their pinned counterparts and leaves any other style
   * unchanged.
   */
  @Override
  protected int getDetailOverridesResId() {
    int currentStyle = super.getDetailOverridesResId();
    if (currentStyle == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      return R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (currentStyle == R.style.DetailOverrides_UnpinnedNoImage) {
      return R.style.DetailOverrides_PinnedNoImage;
    }
    return currentStyle;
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
  private String getPhotoPath(int index) {
    String photoPath = "";
    String[] fileNames = getResources().getStringArray(R.array.Photogallery_1593936686_dbcc3ccd33_photo_files);
    if (index >= 0 && index < fileNames.length) {
      if (!"".equals(fileNames[index])) {
        photoPath = "Photogallery_1593936686_dbcc3ccd33" + "/" + "gallery_6" + "/" + fileNames[index];
      }
    }
    return photoPath;
  }
  /**
   * Set true just before a direct WallpaperManager write and cleared on IOException or by the
   * receiver, so wallpaper changes made elsewhere produce no toast.
   */
  private boolean wallpaperSetPending = false;
  /**
   * Registered in onCreate and unregistered in onDestroy.
   */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
  /**
   * On Gingerbread and later, or when WallpaperSupport.prefersSetAsChooser() is true, this
   * delegates to setPictureAs; only on older builds otherwise does it stream the asset straight
   * into WallpaperManager.
   */
  private void setAsWallpaper(int index) {
    if (wallpaperEnabled) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.prefersSetAsChooser()) {
        setPictureAs(index);
      } else {
        String photoPath = getPhotoPath(index);
        if (photoPath != "") {
          try {
            wallpaperSetPending = true;
            InputStream img = getResources().getAssets().open(photoPath);
            // The inner finally closes the asset stream even when setStream throws; that
            // IOException then reaches the catch below.
            try { WallpaperManager.getInstance(this).setStream(img); } finally { img.close(); }
            getActivityTitleForAnalytics();
            AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", photoPath);
          } catch (IOException ioe) {
            wallpaperSetPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }
  /**
   * Saves a copy of the photo, resolves a MediaStore content URI for it and launches an
   * ACTION_ATTACH_DATA chooser. If no activity can handle the chooser, it falls back to
   * WallpaperSupport's custom handler when one exists, or else to a direct WallpaperManager write.
   */
  private void setPictureAs(int index) {
    if (wallpaperEnabled) {
      String photoPath = getPhotoPath(index);
      if (photoPath != "") {
        // wallpaperEnabled is true inside this block, so the copy is always named from the
        // "wallpaper" prefix.
        Uri uri = saveToPictures(index, wallpaperEnabled);
        File pictureFile = new File(uri.getPath());
        
        Uri mediaUri = findMediaUri(this, pictureFile);
        if (mediaUri != null) {
          Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
          setAsIntent.setDataAndType(mediaUri, "image/*");
          // The type is given both as the intent's data type and as a "mimeType" extra.
          setAsIntent.putExtra("mimeType", "image/*");
          setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
              | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          Intent setAs = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
          setAs.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          getActivityTitleForAnalytics();
          AnalyticsTracker.trackEvent("Photo", "Set picture as", photoPath);
          // Records whether startActivity threw ActivityNotFoundException, which selects the
          // fallback below.
          boolean noHandler = false;
          try {
            startActivity(setAs);
          } catch (ActivityNotFoundException anfe) {
            noHandler = true;
          }
          //if nothing can handle the chooser intent, fall back to the wallpaper manager
          if (noHandler) {
            if (WallpaperSupport.hasCustomHandler()) {
              WallpaperSupport.openCustomHandler(this);
            } else {
              try {
                if (photoPath != "") {
                  try {
                    wallpaperSetPending = true;
                    InputStream img = getResources().getAssets().open(photoPath);
                    try { WallpaperManager.getInstance(this).setStream(img); } finally { img.close(); }
                    getActivityTitleForAnalytics();
                    AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", photoPath);
                  } catch (IOException ioe) {
                    wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  }
                }
              } catch (NullPointerException npe) {
                //suppress
              }
            }
          }
        }
      }
    }
  }
  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }
  /**
   * Supplies one PhotoViewerFragment per entry of the photo_files array; FragmentStatePagerAdapter
   * destroys off-screen fragments and keeps only their saved state. fragmentCache maps each
   * position to a weak reference to its latest fragment, so the caption toggle can reach live
   * fragments without keeping them in memory.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    Map<Integer, WeakReference<Fragment>> fragmentCache = 
        new HashMap<Integer, WeakReference<Fragment>>();
    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }
    /**
     * Reads the array on every call; titles and captions are indexed by the same positions in
     * getItem, so they need at least as many entries.
     */
    @Override
    public final int getCount() {
      Resources res = getResources();
      String[] fileNames = res.getStringArray(R.array.Photogallery_1593936686_dbcc3ccd33_photo_files);
      return fileNames.length;
    }
    @Override
    public final Fragment getItem(int i) {
      Fragment fragment = null;
      Resources res = getResources();
      if (res != null) {
        String[] fileNames = res.getStringArray(R.array.Photogallery_1593936686_dbcc3ccd33_photo_files);
        String[] titles = res.getStringArray(R.array.Photogallery_1593936686_dbcc3ccd33_photo_titles);
        String[] captions = res.getStringArray(R.array.Photogallery_1593936686_dbcc3ccd33_photo_captions);
        if (fileNames != null && titles != null && captions != null) {
          // Same path layout as getPhotoPath, but without the blank-entry check.
          String assetPath = "Photogallery_1593936686_dbcc3ccd33" + "/" + "gallery_6" + "/" + fileNames[i];
          // Each new fragment starts from the current caption flag, so pages recreated after being
          // destroyed pick up any toggle made meanwhile.
          fragment = PhotoViewerFragment.newInstance(assetPath, titles[i], captions[i],
              captionsVisible, fragmentSettings);
        }
      }
      return fragment;
    }
    /**
     * Clears the weak reference but keeps the map entry, so a later lookup yields a null fragment
     * rather than a destroyed one.
     */
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      WeakReference<Fragment> ref = fragmentCache.get(position);
      if (ref != null) {
        ref.clear();
      }
    }
    /**
     * Called both by the pager and by applyFragmentState; each call replaces the cached reference
     * for that position.
     */
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
      Object obj = super.instantiateItem(container, position);
      if (obj != null) {
        PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
        WeakReference<Fragment> ref = fragmentCache.get(position);
        if (ref != null) {
          ref.clear();
        }
        fragmentCache.put(position, new WeakReference<Fragment>(fragment));
      }
      return obj;
    }
  }
  /**
   * The single caption flag for all pages; onCreate and onRestoreInstanceState overwrite it from
   * "CaptionState", defaulting to true.
   */
  private boolean captionsVisible = captionsEnabled;
  /**
   * Stays null until onCreate assigns it, which happens before the adapter is attached, so getItem
   * passes a non-null value.
   */
  private ViewerSettings fragmentSettings = null;
  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }
  /**
   * While dragging, the page at position and the one to its right can both be on screen, so both
   * receive the current caption state without animation.
   */
  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    applyFragmentState(position, captionsVisible, false);
    applyFragmentState(position + 1, captionsVisible, false);
  }
  @Override
  public final void onPageSelected(int position) {
    // activeView is reset before the newly given position receives the caption state.
    pager.activeView = null;
    applyFragmentState(position, captionsVisible, false);
  }
  @Override
  public final void onPageScrollStateChanged(int state) {
    //do nothing
  }
  /**
   * Order matters: the caption flag and viewer settings are set before the adapter is attached, so
   * the first fragments built by getItem receive them. The receiver registered here is released in
   * onDestroy.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Photogallery_1593936686_dbcc3ccd33_activity_title);
    boolean initialCaptionsVisibleState = captionsEnabled;
    if (savedInstanceState != null) {
      // Falls back to true when the saved bundle lacks the key.
      initialCaptionsVisibleState = savedInstanceState.getBoolean("CaptionState", 
          true);
    }
    this.captionsVisible = initialCaptionsVisibleState;
    this.fragmentSettings = ViewerSettings.getInstance(this);
    //Register to learn about wallpaper changes
    IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperReceiver, wallpaperFilter);
    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    pager = findViewById(R.id.pager);
    //16dp margin between pages
    int marginPixels = 
        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
    pager.setPageMargin(marginPixels);
    pager.setAdapter(pagerAdapter);
    pager.setOnPageChangeListener(this);
    // An absent extra or -1 keeps page 0; otherwise the pager jumps there without animation.
    if (useIntentIndex) {
      Bundle extras = getIntent().getExtras();
      int indexPosition = -1; 
      if (extras != null) {
        indexPosition = extras.getInt("index_position", -1);
      }
      if (indexPosition != -1) {
        pager.setCurrentItem(indexPosition, false);
      }
    }
    
    // onDelayedAdLoad repeats this same load into the same layout.
    LinearLayout adContentLayout = findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, adContentLayout, AdConfig.CONTENT);
  }
  /**
   * The entries use groups 1 and 3 with item id 0 each, so onContextItemSelected dispatches on the
   * group id, not the item id.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperEnabled) {
      menu.add(MENU_GROUP_WALLPAPER, MENU_ITEMID_WALLPAPER, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
      menu.add(MENU_GROUP_SHARE, MENU_ITEMID_SHARE, 0, R.string.photo_context_menu_share);
    }
  }
  /**
   * Inflated entries for disabled features are removed, and the share item is added in code with
   * the id R.id.share so onOptionsItemSelected matches it like an inflated item.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    final MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null) {
      if (!captionsEnabled) {
        menu.removeItem(R.id.captions);
      }
      if (!wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }
    if (shareEnabled) {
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
    
    LinearLayout adContentLayout = findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, adContentLayout, AdConfig.CONTENT);
  }
  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(wallpaperReceiver);
  }
  /**
   * Wallpaper goes through the permission check, share opens a chooser for the current page, and
   * captions flips the shared flag; other ids go to the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final int id = item.getItemId();
    switch (id) {
      case R.id.set_as_wallpaper: {
        ensureStoragePermission();
        return true;
      }
      case R.id.share: {
        Intent shareChooser = createShareChooser(pager.getCurrentItem());
        if (shareChooser != null) startActivity(shareChooser);
        return true;
      }
      // The current page animates its change; other fragments still alive switch instantly, and
      // destroyed ones take the new flag when getItem rebuilds them.
      case R.id.captions: {
        captionsVisible = !captionsVisible;
        int currentIndex = pager.getCurrentItem();
        applyFragmentState(currentIndex, captionsVisible, true);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
          // only fragments that are still alive are updated
          Fragment cached = null;
          WeakReference<Fragment> ref = pagerAdapter.fragmentCache.get(i);
          if (ref != null) {
            cached = ref.get();
          }
          PhotoViewerFragment f = (PhotoViewerFragment) cached;
          if (i != currentIndex && f != null) {
            f.setCaptionVisible(captionsVisible, false);
          }
        }
        return true;
      }
      default: {
        return super.onOptionsItemSelected(item);
      }
    }
  }
  @Override
  public void onPause() {
    super.onPause();
  }
  /**
   * Group ids matched by onContextItemSelected; both entries use item id 0, so only the group
   * tells them apart.
   */
  private static final int MENU_GROUP_WALLPAPER = 1;
  private static final int MENU_ITEMID_WALLPAPER = 0;
  private static final int MENU_GROUP_SHARE = 3;
  private static final int MENU_ITEMID_SHARE = 0;
  /**
   * Returns true for the wallpaper, share and 2 groups; when the pager reports -1 or the group is
   * unknown, the superclass decides.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int currentIndex = pager.getCurrentItem();
    if (currentIndex == -1) {
      return super.onContextItemSelected(item);
    } else {
      switch(item.getGroupId()) {
        case MENU_GROUP_WALLPAPER: {
          if (wallpaperEnabled) {
            ensureStoragePermission();
          }
          break;
        }
        case 2: {
          // handled without any action
          break;
        }
        case MENU_GROUP_SHARE: {
          if (shareEnabled) {
            Intent shareIntent = createShareChooser(currentIndex);
            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          break;
        }
        default: {
          return super.onContextItemSelected(item);
        }
      }
      return true;
    }
  }
  /**
   * Code 2 is the value ensureStoragePermission uses. A cancelled request yields empty arrays, and
   * then nothing happens.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    switch (requestCode) {
    case 2:
      // If request is cancelled, the result arrays are empty
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        setAsWallpaper(pager.getCurrentItem());
      }
      break;
    default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      break;
    }
  }
  /**
   * Restores the flag before the superclass call; for fragments that getItem has already built, a
   * changed value takes effect only once applyFragmentState is called for them.
   */
  @Override    
  protected void onRestoreInstanceState(Bundle savedInstanceState) {        
    if (savedInstanceState != null) {
      this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }        
    super.onRestoreInstanceState(savedInstanceState);  
  }
  @Override
  public void onResume() {
    super.onResume();
  }
  /**
   * Stores the flag under the same "CaptionState" key that onCreate and onRestoreInstanceState
   * read.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      outState.putBoolean("CaptionState", captionsVisible);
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
  /**
   * An inner class, so it reads and clears the activity's pending flag directly; the toast appears
   * only for a change that follows a direct WallpaperManager write.
   */
  final class WallpaperChangeReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      if (wallpaperSetPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperSetPending = false;
      }
    }
  }
}
