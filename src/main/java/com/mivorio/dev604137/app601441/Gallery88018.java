/*
 * Shows a grid of thumbnails read from packaged assets and lets the user open an image, share it
 * or set it as wallpaper. onCreate sizes square columns from the display and builds a PhotoAdapter
 * whose holders report taps to onPhotoClick and offer a context menu. onContextItemSelected sends
 * menu group 3 to a share chooser and group 1 to a storage-permission check that ends in
 * setAsWallpaper, either at once or through onRequestPermissionsResult using the saved
 * selectedPosition. setAsWallpaper copies the asset to the public Pictures folder, finds or
 * inserts its MediaStore row and offers an attach-data chooser, falling back to WallpaperManager.
 * wallpaperPending links that fallback to the receiver registered in onCreate and unregistered in
 * onDestroy.
 */
package com.mivorio.dev604137.app601441;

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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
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

import com.mivorio.dev604137.app601441.ads.AdConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Acts as its own PhotoClickListener, so taps on adapter items come back to onPhotoClick with the
 * tapped position.
 */
public class Gallery88018 extends MivorioActivity implements PhotoClickListener {

    /**
     * Shared by every instance; in the shown code it is only consulted by isParentReachable.
     */
    private static MivorioActivity.ActivityHelper parentHelper = new MivorioActivity.ActivityHelper();

    /**
     * Computed once when the class loads and static so the static ThumbnailHolder can read it when
     * deciding which context menu entries to show.
     */
    private static boolean wallpaperEnabled = !IntentUtils.isWallpaperDisabled();
    private static boolean shareEnabled = true;

    private int pendingIndex = -1;
    /**
     * Set to true just before WallpaperManager.setStream and cleared on failure or by
     * WallpaperReceiver, so the success toast appears only for wallpaper changes started here.
     */
    private boolean wallpaperPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Side of each square thumbnail in pixels, derived from the display in onCreate and handed to
     * the adapter.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * Kept in a field so the rationale dialog's listener, which runs later, asks for permission
     * with the same code that onRequestPermissionsResult expects.
     */
    int permissionRequestCode;
    /**
     * Position chosen in the context menu, saved before a permission request so
     * onRequestPermissionsResult can still act on it after the system dialog returns.
     */
    private int selectedPosition;

    /**
     * 1 selects the column grid and adds spacing decoration; 0 or any other value selects a
     * single-column linear list.
     */
    private int layoutType = 1;

    /**
     * -1 means the theme has not been resolved yet; onCreate fills it in once.
     */
    int themeId = -1;

    protected RecyclerView recyclerView;
    PhotoAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;


    private Uri exportAssetToPictures(int index, boolean isWallpaper) {
        String assetPath = getPhotoPath(index);
        if (!"".equals(assetPath)) {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                String defaultFilePrefix = "image";
                // The suffix keeps the dot, so "rose.png" gives ".png"; a name without a dot has none.
                int dot = fileName.lastIndexOf(".");
                String fileSuffix = dot >= 0 ? fileName.substring(dot) : "";
                // For wallpaper exports the base name is replaced but the original extension kept,
                // so "rose.png" becomes "wallpaper.png", or "wallpaper1.png" once that name is
                // taken.
                if (isWallpaper) {
                    defaultFilePrefix = "wallpaper";
                    if (fileName != null && !"".equals(fileName)) {
                        fileSuffix = dot >= 0 ? fileName.substring(dot) : "";
                        fileName = defaultFilePrefix;
                    } else {
                        // With no usable last segment there is no extension to keep, so ".jpg" is
                        // assumed.
                        fileSuffix = ".jpg";
                        fileName = defaultFilePrefix;
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileSuffix = ".jpg";
                        fileName = defaultFilePrefix;
                    }
                }

                File exportDir;
                // getExternalStoragePublicDirectory exists only from API 8, so older releases
                // build the same Pictures path by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    exportDir = new File(Environment.getExternalStoragePublicDirectory (
                            Environment.DIRECTORY_PICTURES), File.separator + "Imagenes Bonitas de Amistad");
                } else {
                    exportDir = new File(Environment.getExternalStorageDirectory() + File.separator +
                            Environment.DIRECTORY_PICTURES + File.separator + "Imagenes Bonitas de Amistad");
                }

                // Creates the subfolder and any missing parents on the first export; later exports
                // reuse it.
                if (!exportDir.exists()) {
                    exportDir.mkdirs();
                }

                String exportPath = exportDir.getAbsolutePath();
                String exportFileUri = null;
                if (exportPath != null) {
                    // Picks a free name so an earlier export is never overwritten.
                    exportFileUri = uniqueFileUri(exportPath, fileName, fileSuffix);
                }
                Uri exportFileUriObj = null;

                File localFile = null;
                if (exportFileUri != null) {
                    exportFileUriObj = Uri.parse(exportFileUri);
                    if (exportFileUriObj != null) {
                        localFile = new File(exportFileUriObj.getPath());
                    }
                }

                if (localFile != null) {
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // package; otherwise it throws an IOException, which the catch below
                        // handles.
                        copyStream(getResources().getAssets().openFd(assetPath), localFile);
                        // Force media scanner to run on the exported file.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportFileUriObj));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // No partial copy is left to be registered.
                        localFile.delete();
                    }
                }

                return exportFileUriObj;
            }
        }
        return null;
    }

    private static String uniqueFileUri(String baseFilePath, String fileName, String suffix) {
        // Seed file path.
        String candidateName = fileName + suffix;
        File testFile = new File(baseFilePath, candidateName);
        int index = 0;
        // Search to find first available file name by adding a numeric suffix
        // when the basic file name exists.
        while(testFile.exists()) {
            index = index + 1;
            candidateName = fileName + index + suffix;
            testFile = new File(baseFilePath, candidateName);
        }

        return "file://" + baseFilePath + File.separator + candidateName;
    }

    /**
     * Streams the asset into outputFile in 8 KB chunks. Errors are printed and rethrown so
     * exportAssetToPictures can delete the partial file; both streams are closed in finally
     * whether or not the copy finished.
     */
    private static void copyStream(AssetFileDescriptor assetFileDescriptor, File outputFile) throws IOException {
        InputStream assetFileInputStream = null;
        OutputStream outputFileOutputStream = null;
        try {
            byte[] buffer = new byte[8192];
            int bytesRead;

            assetFileInputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());

            outputFileOutputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

            // read returns -1 at end of stream, and only bytesRead bytes are written because the
            // last chunk is usually shorter than the buffer.
            while((bytesRead = assetFileInputStream.read(buffer)) != -1) {
                outputFileOutputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            throw e1;
        } finally {
            try {
                if (assetFileInputStream != null) {
                    assetFileInputStream.close();
                }
                if (outputFileOutputStream != null) {
                    // Closing the buffered output flushes its last buffered bytes; without it the
                    // file could end short.
                    outputFileOutputStream.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    /**
     * Maps a list position to an asset path through the full-size image array. An empty entry
     * yields "", which callers treat as nothing to do, and an index past the array end throws. The
     * adapter lists thumbnails from a separate array, so both arrays must name images in the same
     * order.
     */
    private String getPhotoPath(int index) {
        String path = "";
        String [] photoFiles = getResources().getStringArray(R.array.Gallery88018_photo_files);
        if (!"".equals(photoFiles[index])) {
            path = "Gallery88018/gallery_601441_604137_88018/" + photoFiles[index];
        }
        return path;
    }

    /**
     * Sets the image at index as wallpaper, doing nothing when wallpaper actions are disabled. On
     * API 9 and up, or when WallpaperUtils reports set-as support, it goes through a MediaStore
     * Uri and a chooser; otherwise it streams the asset straight into WallpaperManager.
     */
    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperUtils.isSetAsSupported()) {
                if (wallpaperEnabled) {
                    String assetPath = getPhotoPath(index);
                    if (assetPath != "") {
                        // A real file is exported because the chooser below is given a MediaStore
                        // content Uri, and MediaStore rows point at files, not at packaged assets.
                        Uri imageToSet = exportAssetToPictures(index, wallpaperEnabled);
                        File imageFile = new File(imageToSet.getPath());
                        String storageFilename = imageFile.getAbsolutePath();

                        // Looks for an existing MediaStore row whose DATA column equals the
                        // exported file's absolute path.
                        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{storageFilename}, null);
                        Uri mediaStoreUri = null;
                        if (c != null && c.moveToFirst()) {
                            int imageId = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
                            mediaStoreUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                        } else if (imageFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, storageFilename);
                            mediaStoreUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (c != null) {
                            c.close();
                        }

                        if (mediaStoreUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(mediaStoreUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The grant flags let whichever app the user picks open the content
                            // Uri.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent wrapperIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chooser start its own task.
                            wrapperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(wrapperIntent);
                            } catch (ActivityNotFoundException e) {
                                // No activity handles the 'Set Image As' intent.
                                // Fallback to using Android wallpaper manager.
                                if (WallpaperUtils.canPickWallpaper()) {
                                    WallpaperUtils.pickWallpaper(this);
                                } else {
                                    try {
                                        // Fall-back to built-in wallpaper setting behaviour for the device.
                                        if (assetPath != "") {

                                            // try-with-resources closes the asset stream after
                                            // setStream, on success or failure.
                                            try (InputStream assetInputStream = getResources().getAssets().open(assetPath)) {
                                                wallpaperPending = true;
                                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                                wallpaperManager.setStream(assetInputStream);
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e2) {
                                                // Clears the flag so an unrelated later wallpaper
                                                // change does not show the success toast.
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }

                                        }
                                    } catch (NullPointerException e3) {
                                        // Ignored.
                                    }
                                }
                            }
                        } else {
                            // Without a copy in the MediaStore there is nothing to offer.
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                // wallpaper using WallpaperManager handling.
                String assetPath = getPhotoPath(index);
                // Older releases without set-as support get the direct WallpaperManager path with
                // the same flag and error toast.
                if (assetPath != "") {
                    try (InputStream assetInputStream = getResources().getAssets().open(assetPath)) {
                        wallpaperPending = true;
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(assetInputStream);
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }


    /**
     * Opens the detail activity, looked up by class name at run time, with the tapped position in
     * the "index_position" extra. CLEAR_TOP brings back an existing instance of that activity in
     * the task instead of stacking another. If the class cannot be found the tap is ignored.
     */
    @Override
    public final void onPhotoClick(int index) {
        try {
            Class<?> selectedClass = Class.forName("com.mivorio.dev604137.app601441.Gallery88018_Content");
            Intent intent = new Intent(this, selectedClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {
            // Content activity not available; nothing to open.
        }
    }


    /**
     * Supplies one square thumbnail per entry in the thumbnail array and forwards taps and context
     * menus to the given listener.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        Resources resources;
        private ImageLoader imageLoader = null;
        private PhotoClickListener clickListener;

        public PhotoAdapter(Context context, int size, PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            // Instance field initializers run before the constructor body, so photoFilesArrayId
            // already holds its value here.
            photoFiles = resources.getStringArray(this.photoFilesArrayId);
            this.thumbSize = size;
            this.clickListener = clickListener;
        }

        /**
         * Holds one thumbnail view and reports its adapter position on tap and in the context
         * menu.
         */
        public final static class ThumbnailHolder
                extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            private PhotoClickListener clickListener;
            ImageView thumbnail = null;

            public ThumbnailHolder(final View itemView, int size,
                                   PhotoClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                // The context menu listener is attached only when at least one action exists, so a
                // long press offers nothing otherwise.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square of size by size pixels so every column in the grid has the
                    // same cell.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public final void onClick(final View v) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
                // laid out or removed; the value is passed on unchanged.
                final int position = getAdapterPosition();

                if (clickListener != null) {
                    clickListener.onPhotoClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each menu item's id, which onContextItemSelected reads
                // back; -1 there means the position was not available.
                int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                // Group 1: set as wallpaper, group 3: share.
                if (wallpaperEnabled) {
                    // The group number selects the action and the item id carries the position.
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }

        }

        /**
         * Points at the thumbnail list, separate from the full-size array used by getPhotoPath.
         */
        int photoFilesArrayId = R.array.Gallery88018_photo_index_files;
        private int thumbSize;
        String[] photoFiles;

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Load thumbnail.
            ThumbnailHolder thumbHolder = (ThumbnailHolder) holder;
            // The view is tagged with the path handed to imageLoadTask; when loadImage returns a
            // drawable at once it is shown and the tag cleared.
            if (thumbHolder != null && thumbHolder.thumbnail != null) {
                String displayImagePath = "Gallery88018/gallery_601441_604137_88018/" + photoFiles[position];
                ImageLoadTask imageLoadTask = new ImageLoadTask(thumbHolder.thumbnail, displayImagePath);
                thumbHolder.thumbnail.setTag(displayImagePath);
                BitmapDrawable cachedImage = imageLoader.loadImage(displayImagePath, imageLoadTask);
                if (cachedImage != null) {
                    thumbHolder.thumbnail.setImageDrawable(cachedImage);
                    thumbHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.index_grid_entry, viewGroup, false);
            return new ThumbnailHolder(itemView, thumbSize, clickListener);
        }

    }

    /**
     * Non-static so it can read and clear the activity's wallpaperPending; wallpaper changes not
     * started here show no toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }

    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery88018_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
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
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentHelper.usesTheme(this, "material");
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
     * Dispatches on the menu group: 3 shares, 1 sets wallpaper after a permission check, 2 does
     * nothing. The item id is the adapter position, and -1 hands the item to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int groupId = item.getGroupId();
        int selectedPosition = item.getItemId();
        int requestCode = -1;

        if (selectedPosition == -1) {
            return super.onContextItemSelected(item);
        }
        switch (groupId) {
            // Shares through a content Uri on the app's asset provider, built from the asset path,
            // with type image/jpeg whatever the file's extension. The item counts as handled even
            // when the path is empty and no chooser starts.
            case 3:

                if (shareEnabled) {
                    Intent shareChooser = null;
                    if (shareEnabled) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("image/jpeg");

                        String assetPath = getPhotoPath(selectedPosition);
                        if (assetPath != "") {
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev604137.app601441.provider.FileAssetProvider/" + assetPath));
                            shareChooser = Intent.createChooser(sendIntent, getString(R.string.share_using));
                        }
                    }
                    if (shareChooser != null) {
                        startActivity(shareChooser);
                    }
                    return true;
                }

                break;
            case 2:
                break;
            // Request code 2 is the value onRequestPermissionsResult matches before setting the
            // wallpaper.
            case 1:
                {

                    if (wallpaperEnabled) {
                        requestCode = 2;
                        permissionRequestCode = requestCode;
                        this.selectedPosition = selectedPosition;

                        String requestedPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

                        // Check the current permissions for a specific permission.
                        int permissionStatus = android.support.v4.content.ContextCompat.checkSelfPermission(this, requestedPermission);

                        // Without write access the export in setAsWallpaper cannot create its
                        // file, so permission is requested first.
                        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {

                            // Check whether a rationale should be shown before requesting.
                            boolean shouldShowPermissionPrompt = ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    requestedPermission);

                            // The rationale flag is true when the user has refused once without
                            // choosing not to be asked again; a dialog explains the request before
                            // it is made.
                            if (shouldShowPermissionPrompt) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick (DialogInterface dialog, int which) {
                                        switch (which) {
                                            // Only OK starts the request; Cancel closes the dialog
                                            // and the wallpaper is not set.
                                            case DialogInterface.BUTTON_POSITIVE:
                                                String requestedPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                                                ActivityCompat.requestPermissions(Gallery88018.this, new String[]{requestedPermission},
                                                        Gallery88018.this.permissionRequestCode);
                                                break;
                                        }
                                    }
                                };
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                                builder.setMessage(message)
                                        .setPositiveButton(android.R.string.ok, clickListener)
                                        .setNegativeButton(android.R.string.cancel, clickListener);
                                android.support.v7.app.AlertDialog dialog = builder.create();
                                dialog.show();

                            } else {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{requestedPermission},
                                        requestCode);
                            }
                        } else {
                            // Already granted, so the wallpaper is set at once for the saved
                            // position.
                            setAsWallpaper(this.selectedPosition);
                        }

                    }
                    break;
                }
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before any other work so a wallpaper change triggered from this screen is
        // seen; onDestroy unregisters it.
        registerReceiver(wallpaperReceiver, intentFilter);

        if (themeId == -1) {
            themeId = StyleResolver.resolveThemeId(this);
        }
        setToolbarTitle(R.string.Gallery88018_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager windowManager  = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();

            // Starts from a third of the shorter side. On 1080x1920 this is 360, giving 3 columns
            // of 360. On 1000x1920 it is 333; 1000/333 is 3 but 1000/333.0 is slightly more, so
            // the count rounds up to 4 and the width becomes 250.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            columnCount = display.getWidth() / columnWidth;

            // Rounding the count up means the final width is never larger than the first estimate
            // and the columns fill the full screen width.
            if (columnCount < (double) display.getWidth() / columnWidth) {
                columnCount = columnCount + 1;
            }
            columnWidth = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                    case 0:
                        layoutManager = new LinearLayoutManager(this);
                        break;
                    case 1:
                        layoutManager = new ColumnGridLayoutManager(this, columnCount);
                        break;
                    default:
                        layoutManager = new LinearLayoutManager(this);
                        break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // The computed column width is the thumbnail size, and this activity receives the
            // taps.
            adapter = new PhotoAdapter(this, columnWidth, this);

            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }


            recyclerView.setAdapter(adapter);
        }

        // Load content ad.
        LinearLayout layout = findViewById(R.id.contentAdLayout);
        // Fills the content ad slot on creation; onDelayedAdLoad repeats the request later.
        AdLoader.loadBanner(this, layout, AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return (super.onCreateOptionsMenu(menu));
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Load content ad.
        AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * For code 2 it sets the wallpaper for the position saved in onContextItemSelected. An empty
     * grantResults means the request was interrupted and nothing happens; other codes go to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(selectedPosition);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Uses photo_index_main, which must hold the recycler and contentAdLayout views that onCreate
     * looks up; without the recycler the grid setup is skipped.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

}
