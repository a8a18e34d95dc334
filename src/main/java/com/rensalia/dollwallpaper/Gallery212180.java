/*
 * Shows the gallery's photos as a grid of square thumbnails read from packaged assets, and opens a
 * content activity when a thumbnail is tapped. A long press opens a context menu. The
 * set-wallpaper entry first checks the storage permission and stores the position in
 * pendingPosition so onRequestPermissionsResult can resume. It then goes through applyWallpaper,
 * which writes an asset straight into WallpaperManager or calls setAsWallpaper. That copies the
 * asset into the public Pictures folder, resolves a MediaStore URI and offers an
 * ACTION_ATTACH_DATA chooser. A receiver registered in onCreate and unregistered in onDestroy
 * shows the success toast only while wallpaperPending, set before each direct write, is true.
 */
package com.rensalia.dollwallpaper;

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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An index of gallery photos shown in a grid.
 */
public class Gallery212180 extends AndromoActivity implements PhotoClickListener {
    /**
     * Evaluated once when the class loads; static so the static nested PhotoViewHolder can read it
     * when deciding which context menu entries to add.
     */
    private static boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
    /**
     * Never reassigned in this class, so the share entry and its handler are always enabled.
     */
    private static boolean canShare = true;

    /**
     * One style helper is shared by every instance; applyStyle hands it the current activity.
     */
    private static AndromoActivity.StyleHelper activityHelper = new AndromoActivity.StyleHelper();

    /**
     * -1 means the index has not been read yet; onCreate loads it from IndexConfig only while it
     * is still -1.
     */
    int loadedIndex = -1;
    private int lastIndex = -1;

    /**
     * Set true just before a direct WallpaperManager.setStream call and cleared on IOException or
     * when the receiver consumes it, so wallpaper changes made elsewhere produce no toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Held in a final field so the same instance registered in onCreate is the one unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperResultReceiver();

    /**
     * A non-static inner class so it can read and clear the activity's wallpaperPending flag.
     */
    final class WallpaperResultReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Check-and-clear: each pending direct write yields at most one success toast, even if
            // several change broadcasts arrive.
            if (wallpaperPending) {
                Toast.makeText(context,
                        R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG)
                        .show();
                wallpaperPending = false;
            }
        }

    }

    @Override
    protected final boolean isContentActivity() {
        return false;
    }

    @Override
    protected final boolean applyStyle() {
        // The style name "none" is passed through to the shared helper along with this activity.
        return activityHelper.apply(this, "none");
    }

    // Get array of activity class names
    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery212180_activity_title);
    }

    @Override
    protected final String getActivityType() {
        return "Photo Index";
    }

    /** Properties */
    int pendingRequestCode;
    /**
     * Remembers which photo the user picked while the asynchronous permission request is in
     * flight; pendingRequestCode holds the request code 2 that onRequestPermissionsResult matches.
     */
    private int pendingPosition;

    /**
     * Filled in onCreate and passed to the adapter, which makes each thumbnail a columnWidth by
     * columnWidth square.
     */
    private int columnWidth = 0;
    private int columnCount = 0;

    // RecyclerView layout manager type: 0 = list, 1 = grid
    private int layoutType = 1; // Default: grid

    /**
     * Stays null when the layout has no R.id.recycler view, in which case all list setup in
     * onCreate is skipped.
     */
    protected RecyclerView recyclerView;

    /**
     * RecyclerView layout manager.
     */
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * RecyclerView data adapter.
     */
    PhotoAdapter adapter;
    /** End properties */

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listens for the system's wallpaper-changed broadcast from any source; wallpaperPending
        // filters out the changes this activity did not start.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        // Retrieve the index
        if (loadedIndex == -1) {
            // Only the -1 sentinel triggers the load, so a value already set is kept.
            loadedIndex = IndexConfig.getIndex(this);
        }

        this.setupActivity();

        /** Initialise RecyclerView */
        // RecyclerView file list view
        this.recyclerView = this.findViewById(R.id.recycler);

        // Skip RecyclerView initialization if we don't have a RecyclerView
        if (this.recyclerView != null) {

            // Layout Managers:
            // Calculate column width and count
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // The tile size is a third of the shorter display side. Example: 1080x1920 gives
            // min(360, 640) = 360.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // Integer division gives the whole number of tiles that fit: 1080 / 360 = 3; in
            // landscape 1920x1080, 1920 / 360 = 5.
            columnCount = (display.getWidth() / columnWidth);
            // Rounds the column count up when the tiles leave a remainder: 5 < 1920 / 360.0 =
            // 5.33, so landscape gets 6 columns; 3 < 3.0 is false, so portrait stays at 3.
            if (columnCount < ((double) display.getWidth() / columnWidth)) {
                columnCount++;
            }
            // Shrinks the tile so the columns fill the width exactly: 1920 / 6 = 320 in landscape,
            // 1080 / 3 = 360 in portrait.
            columnWidth = display.getWidth() / columnCount;

            // Improve RecyclverView performance: content does not change size
            this.recyclerView.setHasFixedSize(true);

            // Read layout style setting, default to LinearLayoutManager
            switch (this.layoutType)
            {
                // layoutType is fixed at 1 in this class, so the list branch and the default are
                // reached only if that field changes.
                case  0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    // Uses the computed columnCount as the span count, matching the tile width
                    // passed to the adapter.
                    this.layoutManager = new GridLayoutManager(this, columnCount);
                    break;

                default:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
            }

            // Set the layout manager
            this.recyclerView.setLayoutManager(this.layoutManager);

            // Create a new list adapter for the list view
            adapter = new PhotoAdapter(this, columnWidth, this);

            // Use spacing decoration for grid layout
            if (this.layoutType == 1) {
                // Spacing is added only in grid mode; 4.0F is handed to the decoration together
                // with the context.
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            // Set the RecyclerView adapter
            this.recyclerView.setAdapter(adapter);
        }
        /** End initialise RecyclerView */

        AdHelper.loadAds(this, this.findViewById(R.id.contentAdLayout));

    }

    @Override
    public void onDestroy() {
        // The superclass runs first and the receiver is unregistered afterwards; it must be
        // unregistered because onCreate registered it on this activity.
        super.onDestroy();

        this.unregisterReceiver(wallpaperReceiver);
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
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void refreshAds() {
        super.refreshAds();
        // Reloads ads into the same container onCreate used after the base class refresh.
        AdHelper.loadAds(this, this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // onCreateContextMenu stores the adapter position as the item id, so -1
        // (RecyclerView.NO_POSITION, a holder not bound to a position) cannot index a photo and is
        // passed to the superclass.
        final int position = item.getItemId();
        if (position == -1)
            return super.onContextItemSelected(item);

        // Group ids choose the action: 1 is set-wallpaper and 3 is share, matching the groups
        // added in onCreateContextMenu.
        switch (item.getGroupId()) {
            case 1:
                // Set Wallpaper
                if (Gallery212180.canSetWallpaper) {
                    // Request code 2 is the only code onRequestPermissionsResult handles itself;
                    // the storage permission is needed because setAsWallpaper writes a copy into
                    // the public Pictures folder.
                    pendingRequestCode = 2;
                    // Saved so the permission callback can act on the same photo after the dialog.
                    pendingPosition = position;

                    int status = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if(status != PackageManager.PERMISSION_GRANTED) {
                        // Check if the user has previously denied this permission
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Display the standard reason for needing this permission.
                            String message = getString(R.string.file_save_permission_request);
                            // One listener serves both buttons; only the positive button requests
                            // the permission, so cancelling leaves the wallpaper unchanged.
                            DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        // Request permission from android
                                        ActivityCompat.requestPermissions(Gallery212180.this,
                                                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                pendingRequestCode);
                                    }
                                }
                            };

                            // The rationale dialog is shown only when the system reports the user
                            // denied the permission before; otherwise the system permission dialog
                            // is requested directly.
                            new AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, click)
                                    .setNegativeButton(android.R.string.cancel, click)
                                    .create()
                                    .show();
                        } else {
                            // No reason to explain. Display permission dialog.
                            ActivityCompat.requestPermissions(this,
                                                       new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                     2);
                        }
                    } else {
                        // Permission has been previously granted. Continue with setting wallpaper.
                        Gallery212180.this.applyWallpaper(position);
                    }
                }
                // A disabled wallpaper flag still falls through to return true, so the menu item
                // counts as handled.
                break;

            // Group 2 is consumed with no action; the shown menu code adds only groups 1 and 3.
            case 2:
                break;

            case 3:
                // Share photo
                if (Gallery212180.canShare) {
                    Intent i = null;
                    Uri photoUri = null;
                    if (Gallery212180.canShare) {
                        i = new Intent(Intent.ACTION_SEND);
                        i.setType("image/jpeg");
                        // Returns an empty string when the photo_files entry at this position is
                        // empty; no share intent is started then.
                        String filePath = getPhotoPath(position);
                        if (filePath != "") {
                            // The content URI is the provider authority followed by the
                            // asset-relative path, e.g. entry a.jpg gives
                            // .../FileAssetProvider/Gallery212180/gallery_0/a.jpg.
                            photoUri = Uri.parse("content://com.rensalia.dollwallpaper.provider.FileAssetProvider/" + filePath);
                            i.putExtra(Intent.EXTRA_STREAM, photoUri);
                            // Wrapping in a chooser lets the user pick the target app each time
                            // instead of using a saved default.
                            i = Intent.createChooser(i, getString(R.string.share_using));
                        } else {
                            i = null;
                        }
                    }

                    // i is null only when the path was empty, so nothing is launched for a blank
                    // entry.
                    if (i != null) {
                        startActivity(i);
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Check which request we're responding to
        if (requestCode == 2) {
            // Make sure the request was granted
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // grantResults can be empty when the request is interrupted, hence the length
                // check before indexing it.
                applyWallpaper(pendingPosition);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private String getPhotoPath(int position) {
        // Indexes photo_files by the adapter position, but the adapter lists photo_index_files, so
        // both arrays must have the same photo at each index; a position at or past the array
        // length throws ArrayIndexOutOfBoundsException.
        String[] photoAssetFiles = getResources().getStringArray(R.array.Gallery212180_photo_files);
        if (!"".equals(photoAssetFiles[position]))
            return "Gallery212180/gallery_0/" + photoAssetFiles[position];
        else
            return "";
    }

    private void applyWallpaper(int position) {
        // Writes the asset directly only on builds older than Gingerbread where
        // WallpaperHelper.supportsChooser() is false; every other case goes through setAsWallpaper
        // and its chooser.
        if (Gallery212180.canSetWallpaper && (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsChooser())) {
            String filePath = getPhotoPath(position);
            if (filePath != "") {
                try {
                    // Set before setStream so the wallpaper-changed broadcast that follows finds
                    // the flag set and shows the success toast.
                    wallpaperPending = true;
                    // The asset stream is closed in the inner finally whether setStream succeeds
                    // or throws.
                    InputStream is = getResources().getAssets().open(filePath);
                    WallpaperManager wm = WallpaperManager.getInstance(this);
                    try {
                        wm.setStream(is);
                    } finally {
                        is.close();
                    }
                } catch (IOException e) {
                    // Cleared on failure so a later wallpaper change from elsewhere does not show
                    // a false success toast.
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            this.setAsWallpaper(position);
        }
    }

    private void setAsWallpaper(int position) {
        if (Gallery212180.canSetWallpaper) {
            String filePath = this.getPhotoPath(position);
            if (filePath != "") {
                Uri photoUri = this.copyToPictures(position, Gallery212180.canSetWallpaper);
                if (photoUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                Uri mediaUri = findMediaUri(this, new File(photoUri.getPath()));
                if (mediaUri != null) {
                    Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAsIntent.setDataAndType(mediaUri, "image/*");
                    setAsIntent.putExtra("mimeType", "image/*");
                    // The grant flags let the chosen app open the MediaStore URI with this
                    // activity's access.
                    setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser in its own task rather than on top of this
                    // activity's back stack.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException exception) {
                            // Runs only when no activity can handle ACTION_ATTACH_DATA; the
                            // fallback either shows directions or writes the asset directly the
                            // same way applyWallpaper does.
                            if (WallpaperHelper.canShowDirections()) {
                                WallpaperHelper.showDirections(this);
                            } else {
                                // No chooser available: set the wallpaper directly
                                try {
                                    if (filePath != "") {
                                        // Set before writing so the receiver shows the success
                                        // toast for this fallback write too.
                                        wallpaperPending = true;
                                        InputStream is = getResources().getAssets().open(filePath);
                                        WallpaperManager wm = WallpaperManager.getInstance(this);
                                        try {
                                            wm.setStream(is);
                                        } finally {
                                            is.close();
                                        }
                                    }
                                } catch (IOException e) {
                                    // Cleared so an unrelated later wallpaper change shows no
                                    // success toast.
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                } catch (NullPointerException e) {
                                }
                           }
                    }
                }
            }
        }
    }

    /**
     * Looks up the image row whose DATA column equals the file's absolute path and returns its
     * content URI. With no match it inserts a row holding only that path if the file exists, and
     * returns null otherwise. The finally block closes the cursor on every return path.
     */
    private static Uri findMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);

        try {
            // The cursor may be null, and moveToFirst is false when no row matches, so either case
            // falls through to the insert branch.
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                // The row id is appended to the images collection URI, e.g. id 42 gives
                // .../images/media/42.
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);

                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private Uri copyToPictures(int position, boolean wallpaper) {
        String filePath = getPhotoPath(position);
        if (filePath != "") {
            // The asset path is parsed as a Uri only to take its last segment, e.g.
            // Gallery212180/gallery_0/a.jpg gives a.jpg.
            Uri photoUri = Uri.parse(filePath);
            if (photoUri != null) {
                String filename = photoUri.getLastPathSegment();
                // Keeps the dot, e.g. .jpg; entries must contain a dot, since lastIndexOf returns
                // -1 otherwise and substring throws.
                String extension = filename.substring(filename.lastIndexOf("."));

                String assetFile = filename;
                // For wallpaper copies the base name becomes "wallpaper" and the original
                // extension is kept, so copies are named wallpaper.jpg, wallpaper1.jpg and so on.
                if (wallpaper) {
                    if (assetFile == null || "".equals(assetFile)) {
                        assetFile = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = filename.substring(filename.lastIndexOf("."));
                        assetFile = "wallpaper";
                    }
                } else {
                    // Non-wallpaper copies keep the asset's own file name.
                    if (assetFile == null || "".equals(assetFile)) {
                        assetFile = "image";
                        extension = ".jpg";
                    }
                }

                // Make folder if required
                File packageFolder;
                // getExternalStoragePublicDirectory exists from Froyo on; older builds build the
                // same Pictures subfolder path by hand from the storage root.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    packageFolder = new File (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Doll Wallpaper");
                } else {
                    packageFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator +
                            "Doll Wallpaper");
                }

                // The mkdirs result is not checked; if the folder cannot be created, opening the
                // output file throws an IOException and the method returns null.
                if (!packageFolder.exists()) {
                    packageFolder.mkdirs();
                }

                String copyPath = packageFolder.getAbsolutePath();
                if (copyPath != null) {
                    copyPath = buildUniqueFileUrl(copyPath, assetFile, extension);
                }

                // Copy the asset into the pictures folder and notify the media scanner
                Uri copyUri = null;
                File outputFile = null;

                if (copyPath != null) {
                    copyUri = Uri.parse(copyPath);
                    if (copyUri != null) outputFile = new File(copyUri.getPath());
                }

                if (outputFile != null) {
                    try {
                        // openFd works only on assets stored uncompressed in the package.
                        // Otherwise it throws, the copy is skipped and no URI is returned.
                        copyStream(getResources().getAssets().openFd(filePath), outputFile);
                        // The scan request lets MediaStore index the new file; findMediaUri also
                        // inserts a row itself if no row exists yet.
                        Intent mediaScanIntent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                copyUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On a failed copy no URI is returned, so setAsWallpaper shows its failure
                        // toast.
                        return null;
                    }
                }
                return copyUri;
            }
        }
        return null;
    }

    /**
     * Tries the plain name first, then appends 1, 2, ... to the base name until no file exists,
     * e.g. with wallpaper.jpg and wallpaper1.jpg present it returns .../wallpaper2.jpg.
     */
    private static String buildUniqueFileUrl(String path,
            String baseFileName,
            String extension) {
        String fileName = baseFileName + extension;
        File file = new File(path, fileName);
        int tries = 0;
        while (file.exists()) {
            tries++;
            fileName = baseFileName + tries + extension;
            file = new File(path, fileName);
        }
        return "file://" + path + File.separator + fileName;
    }

    /**
     * Copies the asset in 8 KB chunks through buffered streams. Both streams are closed in
     * finally, input first. Closing the output flushes its buffer, so the file is complete only
     * once close returns. Errors are printed and rethrown to the caller.
     */
    private static void copyStream(AssetFileDescriptor input, File outputFile) throws IOException {
        InputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(input.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            int count;
            // read returns -1 at end of stream; count can be less than the buffer size, so only
            // count bytes are written.
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public final void onPhotoClick(int position) {
        // The content activity is looked up by name at run time; if that class is absent, the
        // ClassNotFoundException is caught and the tap does nothing.
        try {
            // Create intent to load photo content activity
            final String className = "com.rensalia.dollwallpaper.Gallery212180_Content";
            Class<?> clazz = Class.forName(className);
            final Intent intent = new Intent(this, clazz);

            // Activity flags:
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Start activity
            intent.putExtra("index_position", position);
            // The index_position extra carries the adapter position, and FLAG_ACTIVITY_CLEAR_TOP
            // is set on the intent before it is handed to ActivityLauncher.
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException ignore) {
            // Photo set content class not found
            return;
        }
    }

    /**
     * Adapter for RecyclerView that populates gallery grid views with images.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;

        private PhotoClickListener clickListener;

        /**
         * This thumbnail array, not photo_files, sets the item count and the images shown.
         */
        int photoArrayId = R.array.Gallery212180_photo_index_files;
        Resources resources;
        String[] filePaths;
        private int columnWidth;

        /*
         * (non-Javadoc)
         *
         * @see android.support.v7.widget.RecyclerView.Adapter#getItemCount()
         */
        @Override
        public final int getItemCount() {
            // One grid cell per entry in the thumbnail array.
            return this.filePaths.length;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * android.support.v7.widget.RecyclerView.Adapter#onCreateViewHolder(android.view
         * .ViewGroup, int)
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                int viewType) {
            // inflate view for recycler view item
            View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.index_grid_entry, parent, false);

            // Each holder gets the column width for square sizing and the activity as its click
            // listener.
            return new PhotoAdapter.PhotoViewHolder(v, columnWidth, this.clickListener);
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * android.support.v7.widget.RecyclerView.Adapter#onBindViewHolder(android.support
         * .v7.widget.RecyclerView.ViewHolder, int)
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder,
                int position) {
            // downcast ViewHolder and load the thumbnail
            PhotoAdapter.PhotoViewHolder vh = (PhotoAdapter.PhotoViewHolder)holder;
            // thumbnail is null when the inflated entry has no R.id.thumbnail view, and then
            // nothing is loaded.
            if (vh != null && vh.thumbnail != null) {
                // Uses the same asset folder prefix as getPhotoPath.
                final String filePath = "Gallery212180/gallery_0/"+filePaths[position];
                ImageLoadTask task = new ImageLoadTask(vh.thumbnail, filePath);
                // The tag records the path this view is waiting for; it is cleared below when the
                // cache returns a drawable at once.
                vh.thumbnail.setTag(filePath);
                // A non-null result is shown immediately; otherwise the task given to the cache is
                // responsible for the image.
                BitmapDrawable result = imageCache.loadBitmap(filePath, task);
                if (result != null) {
                    vh.thumbnail.setImageDrawable(result);
                    vh.thumbnail.setTag(null);
                }
            }
        }

        private ImageCache imageCache = null;

        public PhotoAdapter(Context context, int columnWidth, PhotoClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            // The cache is obtained once per adapter and shared by every bind.
            this.imageCache = ImageCache.getInstance(context);

            // Resources from parent app
            this.resources = context.getResources();
            // The thumbnail file list is read once when the adapter is built, so its length stays
            // fixed for the adapter's life.
            this.filePaths = resources.getStringArray(this.photoArrayId);

            this.columnWidth = columnWidth;

            // Set click listener
            this.clickListener = clickListener;
        }

        /**
         * Provide a direct reference to each of the views within a data item
         * Used to cache the views within the item layout for fast access
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

            // Get references to these widgets in the row
            ImageView thumbnail = null;

            private PhotoClickListener clickListener;

            public PhotoViewHolder(View itemView, int columnWidth, PhotoClickListener clickListener) {
                super(itemView);

                // Store click handler
                this.clickListener = clickListener;

                // Set the handler
                itemView.setOnClickListener(this);
                // The context menu listener is attached only when at least one menu action is
                // enabled; a plain tap always works.
                if (canSetWallpaper || canShare) itemView.setOnCreateContextMenuListener(this);

                // Check for thumbnail image view
                this.thumbnail = itemView.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Add layout parameters to view
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, columnWidth));
                }
            }

            /*
             * (non-Javadoc)
             *
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            @Override
            public final void onClick(View v) {
                if (this.clickListener != null) {
                    // getAdapterPosition can be -1 for a holder not bound to a position; the value
                    // is passed to onPhotoClick unchanged.
                    int position = this.getAdapterPosition();
                    this.clickListener.onPhotoClick(position);
                }
            }

            /*
             * (non-Javadoc)
             *
             * @see
             * android.view.View.OnCreateContextMenuListener#onCreateContextMenu(android.view
             * .ContextMenu, android.view.View,
             * android.view.ContextMenu.ContextMenuInfo)
             */
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes each item's id and the group id names the action,
                // which onContextItemSelected decodes.
                int position = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (canSetWallpaper)
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);

                if (canShare)
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
            }
        }
    }
}
