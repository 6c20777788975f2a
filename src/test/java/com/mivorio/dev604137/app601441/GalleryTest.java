/*
 * Robolectric tests of the Gallery88018 screens and their helpers. They cover the thumbnail grid
 * and its column count, tag-guarded image loading, and opening the viewer behind an interstitial.
 * They also cover the long-press menu's set-as, wallpaper and share paths with their storage
 * permission, and the file provider that serves shared photos. The static helpers start screens
 * with a MediaStore that records inserts, build menu items whose group picks the action and whose
 * id picks the photo, and compare results with the bundled assets byte for byte or pixel for
 * pixel.
 */
package com.mivorio.dev604137.app601441;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /**
     * Asset folder of the photos; it is also the path part of each provider uri.
     */
    static final String DIR = "Gallery88018/gallery_601441_604137_88018/";
    /**
     * A shared uri is this prefix, then DIR, then the file name.
     */
    static final String PROVIDER = "content://com.mivorio.dev604137.app601441.provider.FileAssetProvider/";
    /**
     * In the gallery's order: an index in these tests is both a grid position and a FILES entry,
     * and index 2 is titled Ocean.
     */
    static final String[] FILES = {"sunrise.jpg", "meadow.jpg", "ocean.jpg", "roses.jpg"};
    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Zero is PackageManager.PERMISSION_GRANTED; the tests pass -1 for a denial.
     */
    static final int[] GRANTED = {0};
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void gridShowsOneThumbnailPerPhoto() throws Exception {
        Gallery88018 gallery = gallery();
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        // 320x470dp at mdpi: 4 columns of 80px.
        assertEquals(4, ((ColumnGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // All four cells fit on screen, so each photo has a bound child.
        assertEquals(FILES.length, grid.getChildCount());
        for (int i = 0; i < FILES.length; i++) {
            View cell = grid.findViewHolderForAdapterPosition(i).itemView;
            assertShows(cell.findViewById(R.id.thumbnail), i);
            // Square cells: the height equals the 80px column width.
            assertEquals(80, cell.getHeight());
            // Each side gets GridSpacingDecoration's half spacing, so 2px here means a 4px gap
            // between neighbouring cells.
            assertEquals(2, grid.getLayoutManager().getLeftDecorationWidth(cell));
        }
        // (Those may come from the cache.) A load skips a view recycled for another photo.
        ImageView recycled = new ImageView(gallery), waiting = new ImageView(gallery);
        recycled.setTag(DIR + FILES[1]);
        waiting.setTag(DIR + FILES[0]);
        // Both tasks load the same path; only the view whose tag still names that path receives
        // the drawable.
        new ImageLoadTask(recycled, DIR + FILES[0]).execute();
        new ImageLoadTask(waiting, DIR + FILES[0]).execute();
        assertShows(waiting, 0);
        // Its tag names another photo, so onPostExecute left it empty.
        assertNull(recycled.getDrawable());
    }

    @Test
    public void tapOpensViewerAtThatPhoto() throws Exception {
        Gallery88018 gallery = gallery();
        gallery.<RecyclerView>findViewById(R.id.recycler).findViewHolderForAdapterPosition(2).itemView.performClick();
        // The interstitial shows first; its Close button lets the viewer open.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // button1 is the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery88018_Content.class.getName(), intent.getComponent().getClassName());
        // The tapped position travels to the viewer as index_position.
        assertEquals(2, intent.getIntExtra("index_position", -1));

        // The viewer is built from the very intent the gallery started.
        Gallery88018_Content viewer = Robolectric.buildActivity(Gallery88018_Content.class, intent).setup().get();
        idle();
        assertEquals("Ocean", ViewerTest.text(viewer, R.id.photo_title));
        assertShows(ViewerTest.page(viewer).findViewById(R.id.photo), 2);
    }

    @Test
    public void longPressSetsWallpaperThroughTheSetAsChooser() throws Exception {
        // The permission is granted up front, so the copy runs without a request.
        shadowOf(app).grantPermissions(WRITE);
        Gallery88018 gallery = gallery();
        // Group 1 sets the wallpaper, and the item id is the photo index; true means the item was
        // handled.
        assertTrue(gallery.onContextItemSelected(item(1, 2)));
        assertSetAs(gallery, 2, "wallpaper.jpg");
        // wallpaper.jpg exists now, so the second copy gets the numbered name wallpaper1.jpg.
        gallery.onContextItemSelected(item(1, 0));
        assertArrayEquals(asset(0), saved("wallpaper1.jpg"));

        // A file name without a dot: it is not an asset here, so the copy fails and says so.
        NoDotGallery noDot = start(NoDotGallery.class, -1);
        // Switched on after start, so setup sees the real list and only the later menu action sees
        // the one-name list.
        noDot.noDot = true;
        noDot.onContextItemSelected(item(1, 0));
        assertEquals(app.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
        // The failed copy leaves no file behind.
        assertFalse(new File(pictures(), "wallpaper").exists());
    }

    /** A gallery whose photo list names a file without a dot. */
    public static class NoDotGallery extends Gallery88018 {
        boolean noDot;

        @Override
        public Resources getResources() {
            Resources res = super.getResources();
            // Keeps the same assets, metrics and configuration; only getStringArray changes,
            // answering the dot-less name for every id.
            return !noDot ? res : new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                @Override
                public String[] getStringArray(int id) {
                    return new String[] {"sunrise"};
                }
            };
        }
    }

    @Test
    public void wallpaperAsksForStoragePermissionFirst() throws Exception {
        Gallery88018 gallery = gallery();
        gallery.onContextItemSelected(item(1, 1));
        // Without the grant, the action asks for WRITE_EXTERNAL_STORAGE instead of copying.
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertArrayEquals(new String[] {WRITE}, request.requestedPermissions);
        // A denial copies nothing; the later grant completes the waiting copy of photo 1.
        gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {-1});
        assertFalse(new File(pictures(), "wallpaper.jpg").exists());
        gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, GRANTED);
        assertArrayEquals(asset(1), saved("wallpaper.jpg"));

        // With a rationale due, a dialog must come before the request, and the request then reuses
        // the same request code.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        gallery = gallery();
        gallery.onContextItemSelected(item(1, 1));
        assertRationaleThenRequest(gallery, request.requestCode);
    }

    @Test
    @Config(shadows = WallpaperShadow.class)
    public void wallpaperFallsBackWhenNothingTakesTheChooser() throws Exception {
        // Cleared so the assertion reflects only this action.
        WallpaperShadow.wallpaper = null;
        shadowOf(app).grantPermissions(WRITE);
        // Makes startActivity throw when no activity resolves, so the set-as chooser finds no
        // taker and the app falls back to setting the wallpaper itself.
        shadowOf(app).checkActivities(true);
        Gallery88018 gallery = gallery();
        gallery.onContextItemSelected(item(1, 3));
        // Photo 3 reached WallpaperManager, and two change broadcasts give one success toast.
        assertWallpaperToastedOnce(3);

        // A wallpaper picker is installed.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "picker";
        // With a picker resolving ACTION_SET_WALLPAPER, the fallback opens it rather than writing
        // the wallpaper.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        WallpaperShadow.wallpaper = null;
        gallery.onContextItemSelected(item(1, 3));
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());
        assertNull(WallpaperShadow.wallpaper);
    }

    @Test
    public void longPressSharesTheProvidersUri() {
        Gallery88018 gallery = gallery();
        // Group 3 shares photo 1.
        assertTrue(gallery.onContextItemSelected(item(3, 1)));
        assertShares(shadowOf(gallery).getNextStartedActivity(), 1);
        // A holder with no position (-1) starts nothing.
        assertFalse(gallery.onContextItemSelected(item(3, -1)));
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void providerServesTheSharedPhoto() throws Exception {
        Uri uri = Uri.parse(PROVIDER + DIR + FILES[2]);
        // The provider reports the jpeg type and streams the asset's exact bytes.
        assertEquals("image/jpeg", app.getContentResolver().getType(uri));
        assertArrayEquals(asset(2), read(app.getContentResolver().openInputStream(uri)));
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // Display name and _data are the bare file name; _size is the asset's length.
            assertEquals(FILES[2], c.getString(c.getColumnIndexOrThrow("_display_name")));
            assertEquals(asset(2).length, c.getLong(c.getColumnIndexOrThrow("_size")));
            assertEquals("image/jpeg", c.getString(c.getColumnIndexOrThrow("mime_type")));
            assertEquals(FILES[2], c.getString(c.getColumnIndexOrThrow("_data")));
        }
        // A path with no asset has no size column, and does not open.
        Uri missing = Uri.parse(PROVIDER + DIR + "none.jpg");
        try (Cursor c = app.getContentResolver().query(missing, null, null, null, null)) {
            assertEquals(3, c.getColumnCount());
        }
        try {
            app.getContentResolver().openInputStream(missing);
            fail();
        } catch (FileNotFoundException e) {
            // The message is unable_to_open_file formatted with the requested uri.
            assertEquals(app.getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
    }

    @Test
    @Config(qualifiers = "normal-xhdpi")
    public void largeScreensAdaptTheColumnCountToTheListWidth() {
        // A normal screen keeps its count, even for a list twice as wide as the screen.
        assertEquals(4, spanCount(2));
        // 480dp: 3 columns fill the screen; a list twice as wide takes twice as many.
        RuntimeEnvironment.setQualifiers("large-xhdpi");
        assertEquals(3, spanCount(1));
        assertEquals(6, spanCount(2));
    }

    @Test
    public void gridDropsItsAdapterWhenDetached() {
        RecyclerView grid = gallery().findViewById(R.id.recycler);
        assertNotNull(grid.getAdapter());
        ((ViewGroup) grid.getParent()).removeView(grid);
        // Removing the grid from its parent detaches it, and detaching clears both its adapter and
        // its children.
        assertNull(grid.getAdapter());
        assertEquals(0, grid.getChildCount());
    }

    /** Robolectric's own WallpaperManager shadow needs a class that SDK 35 lacks. */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        static Bitmap wallpaper;

        /**
         * Keeps the decoded image for the assertions and answers 1 as the wallpaper id.
         */
        @Implementation
        protected int setStream(InputStream data, Rect crop, boolean backup, int which) {
            wallpaper = BitmapFactory.decodeStream(data);
            return 1;
        }
    }

    static void assertSetAs(Activity activity, int index, String name) throws IOException {
        assertArrayEquals(asset(index), saved(name));
        // The MediaStore insert records the saved file's absolute path in DATA.
        assertEquals(new File(pictures(), name).getAbsolutePath(), shadowOf(activity.getContentResolver())
                .getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
        // The started activity is a chooser whose inner intent attaches the inserted row, whose
        // uri ends in /1.
        Intent attach = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), attach.getData());
    }

    static void assertWallpaperToastedOnce(int index) throws IOException {
        assertTrue(photo(index).sameAs(WallpaperShadow.wallpaper));
        Application app = RuntimeEnvironment.getApplication();
        // Sent twice, yet the success toast must appear only once.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    static void assertRationaleThenRequest(Activity activity, int requestCode) {
        // Only the rationale dialog so far; the request waits for its positive button.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.findViewById(android.R.id.button1).performClick();
        idle();
        assertEquals(requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    static void assertShares(Intent chooser, int index) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser wrapping ACTION_SEND of image/jpeg, with the provider uri as EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.parse(PROVIDER + DIR + FILES[index]), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Returns the column count for a grid that is screens times the screen width; the width is set
     * after create but before start, resume and the first layout.
     */
    private static int spanCount(int screens) {
        ActivityController<Gallery88018> controller = Robolectric.buildActivity(Gallery88018.class).create();
        RecyclerView grid = controller.get().findViewById(R.id.recycler);
        grid.getLayoutParams().width = screens * grid.getResources().getDisplayMetrics().widthPixels;
        controller.start().resume().visible();
        idle();
        return ((ColumnGridLayoutManager) grid.getLayoutManager()).getSpanCount();
    }

    private static Gallery88018 gallery() {
        // Index -1 asks for no photo position.
        return start(Gallery88018.class, -1);
    }

    static <T extends Activity> T start(Class<T> type, int index) {
        // Robolectric's fake MediaStore refuses the _data path this target-28 app inserts; with
        // no provider the resolver records the insert and answers a row uri.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        // Every started screen gets index_position, the extra the gallery passes to the viewer.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("index_position", index);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static RoboMenuItem item(int group, int id) {
        RoboMenuItem item = new RoboMenuItem(id);
        item.setGroupId(group);
        return item;
    }

    static File pictures() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Imagenes Bonitas de Amistad");
    }

    static byte[] saved(String name) throws IOException {
        return Files.readAllBytes(new File(pictures(), name).toPath());
    }

    static Bitmap photo(int index) throws IOException {
        return BitmapFactory.decodeStream(open(index));
    }

    static byte[] asset(int index) throws IOException {
        return read(open(index));
    }

    static InputStream open(int index) throws IOException {
        return RuntimeEnvironment.getApplication().getAssets().open(DIR + FILES[index]);
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads byte by byte until -1, then closes the stream.
        for (int b; (b = in.read()) != -1; ) {
            out.write(b);
        }
        in.close();
        return out.toByteArray();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertShows(ImageView view, int index) throws Exception {
        // ImageLoadTask decodes off the main thread and posts the result to it.
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        // Compares pixels with the asset decoded afresh.
        assertTrue(photo(index).sameAs(((BitmapDrawable) view.getDrawable()).getBitmap()));
    }
}
