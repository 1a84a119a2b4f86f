/*
 * Decodes an image file on an AsyncTask worker thread, downsampled by a power of two to about
 * screen size, and shows it in an ImageView on the main thread. execute(path) runs doInBackground,
 * which calls decodeInBackground and then decodeSampledBitmap. onPostExecute hands the result to
 * showBitmap. The activity and view are held weakly so a pending task does not keep them alive,
 * and if either is gone nothing is shown.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
    private final WeakReference<ImageView> imageViewRef;
    private String imagePath;
    private final WeakReference<Activity> activityRef;

    /**
     * Doubles the factor while both halved sides, divided by it, stay above the request, so the
     * decoded image stays larger than the request on both sides. Example: 8000 by 6000 against
     * 1080 by 1920 gives halves 4000 and 3000. At factor 1, 3000 > 1920 and 4000 > 1080, so it
     * becomes 2. At 2, 1500 is not above 1920, so 2 is returned.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int rawHeight = options.outHeight;
        int rawWidth = options.outWidth;
        int inSampleSize = 1;
        if (rawHeight > reqHeight || rawWidth > reqWidth) {
            int halfHeight = rawHeight / 2;
            for(int halfWidth = rawWidth / 2; halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth; inSampleSize *= 2) {
                ;
            }
        }

        return inSampleSize;
    }

    private Bitmap decodeSampledBitmap(Activity activity, String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        DisplayMetrics dm = new DisplayMetrics();
        // The activity's display size in pixels becomes the requested size, compared side for side
        // with the image's raw width and height.
        WindowManager wm = activity.getWindowManager();
        wm.getDefaultDisplay().getMetrics(dm);
        options.inSampleSize = this.calculateInSampleSize(options, dm.widthPixels, dm.heightPixels);
        // Must be cleared, or the second decodeFile would also return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    public BitmapLoadTask(Activity activity, ImageView imageView) {
        this.imageViewRef = new WeakReference(imageView);
        this.activityRef = new WeakReference(activity);
    }

    /**
     * params[0] is the image file path. An activity already collected gives null, so nothing is
     * shown.
     */
    protected Bitmap decodeInBackground(String... params) {
        this.imagePath = params[0];
        Activity activity = this.activityRef.get();
        if (activity == null) {
            return null;
        }
        return this.decodeSampledBitmap(activity, this.imagePath);
    }

    protected void showBitmap(Bitmap bitmap) {
        if (this.imageViewRef != null && bitmap != null) {
            ImageView imageView = this.imageViewRef.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }

    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        this.showBitmap(bitmap);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return this.decodeInBackground(params);
    }
}
