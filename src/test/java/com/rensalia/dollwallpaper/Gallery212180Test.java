/*
 * Robolectric tests of the gallery grid screen and the full-size photo screen it opens. Each test
 * runs AsyncTasks inline and starts the grid through start. longPressItem builds a cell's
 * long-press menu and picks an item by group id. asset reads a photo's bytes straight from the
 * assets to serve as the expected value. WallpaperTest reuses these three static helpers.
 */
package com.rensalia.dollwallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class Gallery212180Test {

    @Before
    public void runTasksInline() {
        // doInBackground now runs at once on the calling thread. Results are still posted to the
        // main looper, which start idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static Gallery212180 start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery212180.class);
        // setup takes the activity through create, start, resume and visible, so the grid is
        // measured and laid out.
        Gallery212180 activity = Robolectric.buildActivity(Gallery212180.class, intent).setup().get();
        // Runs the main-looper work queued during setup, such as the load tasks' onPostExecute, so
        // the thumbnails are set before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The item of the long-press menu of the cell at the position, in the group given. */
    static MenuItem longPressItem(Gallery212180 activity, int position, int group) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // Fills the menu as a long press on that cell would. The position counts laid-out
        // children, so the cell must be on screen.
        recycler.getChildAt(position).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            // The first item in the group wins. The tests use group 1 to set a wallpaper and group
            // 3 to share.
            if (menu.getItem(i).getGroupId() == group)
                return menu.getItem(i);
        }
        // A missing group fails the test instead of returning null.
        throw new AssertionError("no item in group " + group);
    }

    static byte[] asset(Gallery212180 activity, int position) throws Exception {
        // Indexes the same photo-file array that the full-size screen uses, so position n here
        // matches index_position n there.
        String file = activity.getResources().getStringArray(R.array.Gallery212180_photo_files)[position];
        try (InputStream in = activity.getAssets().open("Gallery212180/gallery_0/" + file)) {
            return in.readAllBytes();
        }
    }

    // 640x360: a column is at most 360 / 3 = 120 wide, and 640 / 120 = 5.33 rounds up to 6.
    @Test
    @Config(qualifiers = "w640dp-h360dp-mdpi")
    public void showsOneCellPerThumbnailInTheComputedColumns() {
        Gallery212180 activity = start();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Thumbnails come from the index-file array, which is a different array from the full-size
        // photo files.
        int thumbnails = activity.getResources().getStringArray(R.array.Gallery212180_photo_index_files).length;

        assertEquals(6, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        // Every cell is laid out at once, so the child count equals the thumbnail count only while
        // all of them fit on this screen.
        assertEquals(thumbnails, recycler.getChildCount());
        ImageView thumbnail = recycler.getChildAt(0).findViewById(R.id.thumbnail);
        // This passes once the inline load task's drawable has been set on the cell.
        assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tapOpensThatPhotoFullSize() throws Exception {
        Gallery212180 activity = start();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Taps the second cell, at position 1.
        recycler.getChildAt(1).performClick();

        // Robolectric records started activities instead of launching them, so the next one is the
        // tap's intent.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery212180_Content.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("index_position", -1));

        // Starts the full-size screen by hand from the recorded intent.
        Gallery212180_Content content = Robolectric.buildActivity(Gallery212180_Content.class, opened).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) content.findViewById(R.id.photo)).getDrawable()).getBitmap();
        byte[] photo = asset(activity, 1);
        // Decodes the same asset separately and compares with sameAs, which also checks size and
        // pixel config.
        assertTrue(shown.sameAs(BitmapFactory.decodeByteArray(photo, 0, photo.length)));
    }

    @Test
    public void shareHandsAStreamOfThatPhoto() throws Exception {
        Gallery212180 activity = start();
        // Group 3 on the third cell, at position 2, is the share item.
        activity.onContextItemSelected(longPressItem(activity, 2, 3));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Checks the type that the URI's provider reports, separately from the type set on the
        // intent.
        assertEquals("image/jpeg", activity.getContentResolver().getType(stream));
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            // The bytes streamed through the URI must equal the asset exactly, so the photo is
            // shared unchanged.
            assertArrayEquals(asset(activity, 2), in.readAllBytes());
        }
    }
}
