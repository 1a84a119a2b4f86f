package com.lanrato.riversdk.core.util.imageloader;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.lanrato.riversdk.common.log.LogHelper;

import java.util.Collections;
import java.util.Set;

/**
 * Shows an image from a web address or file in an ImageView; "drawable://&lt;resId&gt;" shows an
 * app drawable directly.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";
    public static final String DRAWABLE_SCHEME = "drawable://";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built loader.
     */
    private static volatile ImageLoader instance;

    private final RequestManager requestManager;

    /** Loads for the application's lifetime, as Glide does for an application context. */
    private ImageLoader(Context context) {
        // The Lifecycle starts each listener as soon as it is added and never stops it, so
        // requests are never paused; the tree node reports no child managers.
        requestManager = new RequestManager(context.getApplicationContext(), new Lifecycle() {
            @Override
            public void addListener(LifecycleListener listener) {
                listener.onStart();
            }
        }, new RequestManagerTreeNode() {
            @Override
            public Set<RequestManager> getDescendants() {
                return Collections.emptySet();
            }
        });
    }

    /**
     * Only the first caller's context is used; later contexts are ignored once the instance
     * exists.
     */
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
        requestManager.load(uri).into(imageView);
    }
}
