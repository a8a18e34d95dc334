/*
 * Loads one asset path into one image view. doInBackground opens and decodes the asset, puts it in
 * the cache it was handed and returns it. onPostExecute, on the main thread, shows it only if the
 * view's tag still equals the path, so the view must carry the path as its tag or nothing is
 * shown. A missing or undecodable file returns null and leaves the view untouched.
 */
package com.rensalia.dollwallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset image off the main thread, caches it and shows it in the image view if the
 * view still waits for that path.
 */
public class ImageLoadTask extends AsyncTask<ImageCache, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String path;

    public ImageLoadTask(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }

    @Override
    protected BitmapDrawable doInBackground(ImageCache... caches) {
        try (InputStream is = imageView.getContext().getAssets().open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            if (bitmap == null)
                return null;
            BitmapDrawable drawable = new BitmapDrawable(imageView.getResources(), bitmap);
            // The drawable is cached even if the view has moved on by now, so the next request for
            // this path is a hit. Only the first cache passed is used.
            caches[0].bitmaps.put(path, drawable);
            return drawable;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable result) {
        // A recycled view may wait for another path by now.
        if (result != null && path.equals(imageView.getTag())) {
            imageView.setImageDrawable(result);
        }
    }
}
