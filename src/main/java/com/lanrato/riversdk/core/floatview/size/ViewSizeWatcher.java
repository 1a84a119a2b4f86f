/*
 * Reports a view's size to a SizeChangeListener, once at setup if the view already has a size and
 * again whenever a global layout finds new dimensions. setup must run before dispose, because the
 * layout listener is only created in setup. A switch from landscape to portrait is not reported.
 */
package com.lanrato.riversdk.core.floatview.size;

import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;

public class ViewSizeWatcher implements Disposable {

    public static final String TAG = "ViewSizeWatcher";

    private View view;

    private int width;
    private int height;

    private ViewLayoutListener layoutListener;

    private SizeChangeListener sizeListener;


    public ViewSizeWatcher(View watchView) {
        this.view = watchView;
    }

    public void setup(){
        LogHelper.d(TAG, "setup: ");
        // Example: with 1920x1080 stored, a layout at 1080x1920 is dropped and the stored size
        // kept; a layout at 1280x720 is reported and becomes the stored size.
        layoutListener = new ViewLayoutListener(view) {
            @Override
            public void onGlobalLayout() {
                int currentWidth = view.getWidth();
                int currentHeight = view.getHeight();
                //前提width>height(横版),这时当currentWidth<currentHeight(横版变为竖版)时，不通知;
                if (width > height && currentHeight > currentWidth) {
                    return;
                }
                //尺寸有变化
                if (currentWidth != width || currentHeight != height) {
                    notifySizeChanged(currentWidth, currentHeight);

                    width = currentWidth;
                    height = currentHeight;
                }
            }
        };
        width = view.getWidth();
        height = view.getHeight();
        // A view that has not been laid out yet measures 0x0, so nothing is sent here and the
        // first real layout reports the size instead.
        if(height != 0 || width != 0){
            notifySizeChanged(width, height);
        }
    }

    public void setSizeListener(SizeChangeListener listener) {
        this.sizeListener = listener;
    }


    private void notifySizeChanged(int width, int height) {
        LogHelper.d(TAG, "invokeViewSizeChangedListener: " + "(" + width + ", " + height + ")");
        if(sizeListener != null){
            sizeListener.onViewSizeChanged(view, width, height);
        }
    }

    @Override
    public void dispose() {
        LogHelper.d(TAG, "dispose: ");
        // With the listener cleared first, any layout pass that still arrives finds no one to
        // notify.
        sizeListener = null;
        layoutListener.dispose();
    }
}
