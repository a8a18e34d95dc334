/*
 * Shows one gallery photo at full size. After the shared setup, it reads a position from the
 * intent, looks up the file name at that index in the gallery's photo-file array, and decodes that
 * asset from the gallery folder into the photo view.
 */
package com.rensalia.dollwallpaper;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * A gallery photo shown full size. The intent's "index_position" selects the photo.
 */
public class Gallery212180_Content extends AndromoActivity {

    /**
     * StyleHelper has no fields, so one static instance serves every screen.
     */
    private static AndromoActivity.StyleHelper activityHelper = new AndromoActivity.StyleHelper();

    @Override
    protected final boolean isContentActivity() {
        return true;
    }

    @Override
    protected final boolean applyStyle() {
        return activityHelper.apply(this, "none");
    }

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
        return "Photo Content";
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_content_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setupActivity();

        // A missing extra defaults to 0, the first photo. An index past the end of the array
        // throws at the lookup on the next line.
        int position = getIntent().getIntExtra("index_position", 0);
        String photoFile = getResources().getStringArray(R.array.Gallery212180_photo_files)[position];
        // For example, position 1 takes the second entry of the array and opens
        // Gallery212180/gallery_0/ followed by that name. Data that does not decode gives a null
        // bitmap, and setting null leaves the view with no image.
        try (InputStream is = getAssets().open("Gallery212180/gallery_0/" + photoFile)) {
            ((ImageView) findViewById(R.id.photo)).setImageBitmap(BitmapFactory.decodeStream(is));
        } catch (IOException e) {
            // A missing or unreadable asset only prints the trace, and the screen stays open
            // without the photo.
            e.printStackTrace();
        }
    }
}
