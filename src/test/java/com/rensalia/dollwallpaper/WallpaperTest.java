/*
 * Robolectric tests of the set-as-wallpaper item (menu group 1) on the gallery screen, using the
 * grid test's helpers. setUp runs AsyncTasks inline and marks external storage as mounted. Each
 * test varies the storage permission, the rationale flag, whether started intents must resolve,
 * and the storage state. With permission, the photo is copied under Pictures, inserted into
 * MediaStore, scanned and offered through an ACTION_ATTACH_DATA chooser. Without permission, a
 * request goes out, sometimes after a rationale dialog. With no chooser, the app shows directions
 * or writes the wallpaper itself.
 */
package com.rensalia.dollwallpaper;

import static com.rensalia.dollwallpaper.Gallery212180Test.asset;
import static com.rensalia.dollwallpaper.Gallery212180Test.longPressItem;
import static com.rensalia.dollwallpaper.Gallery212180Test.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * Every grant and rationale setting below refers to this permission.
     */
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    Application app;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // Storage is mounted by default; the last test switches it to unmounted before start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The file of the MediaStore row that the "set as" chooser started last hands on. */
    File chosenCopy(Gallery212180 activity) {
        // Consumes the next recorded start, so a second call without a new selection gets null and
        // fails.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The chooser hands on a MediaStore content URI, not a file URI.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(app.getContentResolver()).getInsertStatements();
        // Reads the DATA column of the latest insert, which is the row written for the most recent
        // selection.
        return new File(rows.get(rows.size() - 1).getContentValues().getAsString(MediaStore.Images.Media.DATA));
    }

    @Test
    public void grantedCopiesThePhotoUnderAUniqueNameAndOpensTheChooser() throws Exception {
        // Granting before start means the first selection needs no request.
        shadowOf(app).grantPermissions(STORAGE);
        Gallery212180 activity = start();

        activity.onContextItemSelected(longPressItem(activity, 0, 1));
        File first = chosenCopy(activity);
        assertEquals("wallpaper.jpg", first.getName());
        // The copy sits one folder below Pictures. Only the grandparent is checked, so the
        // folder's name is left open.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), first.getParentFile().getParentFile());
        assertArrayEquals(asset(activity, 0), Files.readAllBytes(first.toPath()));
        // The first broadcast is the media scan of the new file.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(0).getAction());

        activity.onContextItemSelected(longPressItem(activity, 1, 1));
        File second = chosenCopy(activity);
        // wallpaper.jpg already exists, so the second copy becomes wallpaper1.jpg instead of
        // overwriting the first.
        assertEquals("wallpaper1.jpg", second.getName());
        assertArrayEquals(asset(activity, 1), Files.readAllBytes(second.toPath()));
    }

    @Test
    public void withoutPermissionTheRequestGoesOutAndItsGrantAppliesThePhoto() throws Exception {
        Gallery212180 activity = start();
        activity.onContextItemSelected(longPressItem(activity, 2, 1));
        // The result below must come back with this same request code, 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Robolectric records the permission request as a started activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        // Grants first, so the actual permission state agrees with the result delivered next.
        shadowOf(app).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(2, new String[] { STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
        // The grant finishes the pending selection, so photo 2 is copied with no second tap and
        // its position is kept across the request.
        assertArrayEquals(asset(activity, 2), Files.readAllBytes(chosenCopy(activity).toPath()));
    }

    @Test
    public void rationaleDialogAsksOnlyOnOk() {
        Gallery212180 activity = start();
        // Makes the activity show a rationale before asking.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);

        activity.onContextItemSelected(longPressItem(activity, 0, 1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Cancel requests nothing. The idle runs the click's posted work before the check.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // A new selection shows a fresh dialog, and OK then sends the request with code 2.
        activity.onContextItemSelected(longPressItem(activity, 0, 1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void noChooserShowsDirectionsWhileStorageIsMounted() {
        shadowOf(app).grantPermissions(STORAGE);
        // Started intents must now resolve, and none does for the chooser, so the no-chooser path
        // runs.
        shadowOf(app).checkActivities(true);
        Gallery212180 activity = start();

        activity.onContextItemSelected(longPressItem(activity, 0, 1));
        // Storage is still mounted from setUp, so the directions appear.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.wallpaper_directions),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void noChooserWritesTheWallpaperAndToastsOnceForThatChange() {
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).checkActivities(true);
        // Unmounted storage rules out the directions, which leaves the direct wallpaper write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Gallery212180 activity = start();
        Intent changed = new Intent(Intent.ACTION_WALLPAPER_CHANGED);

        // A change started elsewhere shows no toast.
        app.sendBroadcast(changed);
        // Delivers the broadcast. The activity has made no change of its own, so no toast appears.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        activity.onContextItemSelected(longPressItem(activity, 1, 1));
        // The photo was written as the system wallpaper through WallpaperManager.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        app.sendBroadcast(changed);
        app.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        // Two change broadcasts after one write give exactly one toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }
}
