package com.lanrato.riversdk.core.util.imageloader;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Shows an image from a web address or file in an ImageView; "drawable://&lt;resId&gt;" shows an
 * app drawable directly.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";
    public static final String DRAWABLE_SCHEME = "drawable://";

    private static volatile ImageLoader instance;

    private final Context context;

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(context);
                }
            }
        }
        return instance;
    }

    public void displayImage(String uri, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(uri)) {
            imageView.setImageDrawable(null);
            return;
        }
        if (uri.startsWith(DRAWABLE_SCHEME)) {
            try {
                imageView.setImageResource(Integer.parseInt(uri.substring(DRAWABLE_SCHEME.length())));
            } catch (NumberFormatException e) {
                LogHelper.w(TAG, "not a drawable id: " + uri);
            }
            return;
        }
        Glide.with(context).load(uri).into(imageView);
    }
}
