package com.lanrato.riversdk.core.floatview.size;

import android.view.View;

/**
 * Hears a watched view's new size.
 */
public interface SizeChangeListener {

    void onViewSizeChanged(View view, int width, int height);
}
