/*
 * Runs the app rather than asserting anything. It takes the launch intent from the package
 * manager, starts whatever activity that intent names and waits for the thumbnails. It then draws
 * the decor view into a bitmap and writes it out as a PNG. Unlike the other tests, it leaves
 * AsyncTasks on their own threads, so it has to wait and keep idling the main looper.
 */
package com.rensalia.dollwallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does and saves its screen to target/screen.png.
 * Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Turns the class name into a class for buildActivity. A launch class that is not an
        // Activity throws ClassCastException.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // Thumbnails are decoded off the main thread and shown from the main looper.
        for (int i = 0; i < 50; i++) {
            // Waits at most 50 * 20 ms = 1 s, idling each round so that results posted by finished
            // tasks are applied. Loads still running after that are missing from the image.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View screen = activity.getWindow().getDecorView();
        // setup has laid out the decor view, so this is the screen size. A width or height of zero
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
