/*
 * Robolectric tests of the photo viewer screen, Gallery88018_Content. They cover paging and
 * caption state across recreation, the wallpaper and share actions reached from both the options
 * menu and the context menu, and the storage-permission flow before saving. They also cover how
 * AspectRatioImageView sizes a photo to its drawable within given bounds. Starting a viewer at an
 * index, building context items, and reading assets and saved files come from helpers imported
 * from GalleryTest. Page views are reached through the pager adapter's fragmentRefs, indexed by
 * the pager's current item.
 */
package com.mivorio.dev604137.app601441;

import static com.mivorio.dev604137.app601441.GalleryTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest {

    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pagesThroughPhotosAndKeepsCaptionStateOnRecreation() {
        // The controller is kept so that the same activity can later be recreated through its
        // saved state.
        ActivityController<Gallery88018_Content> controller = Robolectric.buildActivity(Gallery88018_Content.class).setup();
        idle();
        Gallery88018_Content viewer = controller.get();
        assertEquals("Sunrise", text(viewer, R.id.photo_title));
        // Passing false skips the smooth scroll, so the current item changes at once and one idle
        // is enough for the page to show.
        viewer.photoPager.setCurrentItem(1, false);
        idle();
        assertEquals("Meadow", text(viewer, R.id.photo_title));
        assertEquals("Friends grow together", text(viewer, R.id.photo_caption));
        // Captions start hidden; a lost state would come back as shown.
        assertEquals(View.GONE, page(viewer).findViewById(R.id.photo_caption).getVisibility());
        // recreate runs the save and restore cycle, so the current page and each caption's
        // visibility must come back from saved state.
        viewer = controller.recreate().get();
        idle();
        assertEquals("Meadow", text(viewer, R.id.photo_title));
        assertEquals(View.GONE, page(viewer).findViewById(R.id.photo_caption).getVisibility());
    }

    /**
     * WallpaperShadow replaces the wallpaper calls for this test only.
     */
    @Test
    @Config(shadows = WallpaperShadow.class)
    public void menuSetsTheCurrentPhotoAsWallpaper() throws Exception {
        // With WRITE granted up front, both wallpaper paths save at once instead of asking for
        // permission.
        shadowOf(app).grantPermissions(WRITE);
        Gallery88018_Content viewer = viewer(1);
        assertNotNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.set_as_wallpaper));
        // clickMenuItem returns whether the activity handled the item.
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper));
        assertSetAs(viewer, 1, "wallpaper.jpg");

        // With nothing to take the chooser, the photo goes to WallpaperManager.
        shadowOf(app).checkActivities(true);
        // Clears any value left by the menu path, so the checks after the context-menu call depend
        // only on that call.
        WallpaperShadow.wallpaper = null;
        // The context item built by item(1, 0) is expected to take the wallpaper path too, saving
        // under wallpaper1.jpg rather than wallpaper.jpg.
        assertTrue(viewer.onContextItemSelected(item(1, 0)));
        assertArrayEquals(asset(1), saved("wallpaper1.jpg"));
        assertWallpaperToastedOnce(1);
    }

    @Test
    public void wallpaperAsksForStoragePermissionOrExplainsFirst() throws Exception {
        // WRITE is not granted here, so the first attempt must request it instead of saving.
        Gallery88018_Content viewer = viewer(2);
        viewer.onContextItemSelected(item(1, 0));
        ShadowActivity.PermissionsRequest request = shadowOf(viewer).getLastRequestedPermission();
        assertArrayEquals(new String[] {WRITE}, request.requestedPermissions);
        // The saved file is only expected after the grant is reported back with the same request
        // code.
        viewer.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, GRANTED);
        assertArrayEquals(asset(2), saved("wallpaper.jpg"));

        // With a rationale due, a fresh viewer must explain first; the request it then makes
        // should reuse the earlier request code.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        viewer = viewer(2);
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        assertRationaleThenRequest(viewer, request.requestCode);
    }

    @Test
    public void menuAndLongPressShareTheProvidersUri() {
        Gallery88018_Content viewer = viewer(2);
        assertNotNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.share));
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.share));
        // The menu entry and the context item at index 3 must both share photo 2, the viewer's
        // current photo.
        assertShares(shadowOf(viewer).getNextStartedActivity(), 2);
        assertTrue(viewer.onContextItemSelected(item(3, 0)));
        assertShares(shadowOf(viewer).getNextStartedActivity(), 2);
    }

    @Test
    public void photoTakesItsDrawablesRatioWithinItsBounds() {
        // The photo is inflated without a parent, so only the measure specs given below bound it.
        ImageView view = LayoutInflater.from(app).inflate(R.layout.photo_viewer_page, null).findViewById(R.id.photo);
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicWidth(100);
        drawable.setIntrinsicHeight(200);
        view.setImageDrawable(drawable);
        // Drawable 100x200 has ratio 1:2; width 300 would need height 600, which is more than 400,
        // so height bounds it: 400 high gives 200 wide.
        assertMeasured(view, 200, 400);
        // Padding comes off the bounds and is added back.
        view.setPadding(10, 10, 10, 10);
        // Padding leaves 280x380 inside; the height of 380 gives a width of 190, and adding 20 of
        // padding back gives 210 by 400.
        assertMeasured(view, 210, 400);
        view.setPadding(0, 0, 0, 0);
        drawable.setIntrinsicWidth(400);
        // Drawable 400x200 has ratio 2:1; width 300 gives height 150, within 400.
        assertMeasured(view, 300, 150);
        // An unbounded height, as in a scrolling list, leaves the width to bound it.
        drawable.setIntrinsicWidth(100);
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // With 100x200 again, width 300 gives 600, since nothing caps the height.
        assertEquals(600, view.getMeasuredHeight());
        // A drawable with no size of its own leaves the bounds.
        view.setImageDrawable(new ColorDrawable());
        // ColorDrawable has no intrinsic size, so no ratio applies and the view takes the full
        // 300x400.
        assertMeasured(view, 300, 400);

        // A target id that no ancestor carries leaves the bounds too.
        Gallery88018_Content viewer = Robolectric.buildActivity(Gallery88018_Content.class).setup().get();
        // The view asks for width at half of a target view, but photo_title is not among its
        // ancestors in this activity.
        View targeted = new AspectRatioImageView(viewer, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.targetView, "@id/photo_title").addAttribute(R.attr.widthRatio, "0.5").build());
        // Attaching it under the content frame gives it ancestors to search.
        viewer.<ViewGroup>findViewById(android.R.id.content).addView(targeted);
        assertMeasured(targeted, 300, 400);
    }

    private static void assertMeasured(View view, int width, int height) {
        // Every check measures against the same exact 300x400 bounds.
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
        assertEquals(width, view.getMeasuredWidth());
        assertEquals(height, view.getMeasuredHeight());
    }

    private static Gallery88018_Content viewer(int index) {
        return start(Gallery88018_Content.class, index);
    }

    static View page(Gallery88018_Content viewer) {
        // Each fragmentRefs entry is a reference whose get() yields the page fragment; the current
        // item picks which one.
        return viewer.pagerAdapter.fragmentRefs.get(viewer.photoPager.getCurrentItem()).get().getView();
    }

    static String text(Gallery88018_Content viewer, int id) {
        // The id must name a TextView inside the current page, not in the activity layout.
        return ((TextView) page(viewer).findViewById(id)).getText().toString();
    }
}
