/*
 * Wraps the application's WindowManager to add, update and remove overlay views, and bundles the
 * overlay-permission check, request and prompt that such windows need. A caller builds params with
 * createLayoutParams, adds the view, applies changed params through updateView and removes the
 * view when done. Errors from the window manager are caught and logged rather than thrown, so
 * failures show only in the log. The WindowManager is fetched once in the constructor and reused
 * by the add, update and remove calls.
 */
package com.lanrato.riversdk.core.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lanrato.riversdk.common.permission.overlay.OverlayPermissionUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.floatview.view.ApplyPermissionDialog;

/**
 * 通过WindowManager 增加、更新、删除窗口
 */
@Deprecated
public class FloatWindowHelper {

    public static final String TAG = FloatWindowHelper.class.getSimpleName();

    private WindowManager windowManager;

    public FloatWindowHelper(Context context){
        // Called only for its side effect of filling the windowManager field; the return value is
        // unused.
        getWindowManager(context.getApplicationContext());
    }
    // 使用 ApplicationContext 获取 WindowManager
    private WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     *  window 的属性设置。主要指定 type 和 flag, 及窗口所在位置，宽高等属性;
     */
    public WindowManager.LayoutParams createLayoutParams(int w, int h) {
        // The default gravity anchors the window at the top-left corner, so x and y count from
        // there.
        return createLayoutParams(w, h, Gravity.TOP | Gravity.LEFT);
    }

    public WindowManager.LayoutParams createLayoutParams(int w, int h, int gravity) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // 设置type参数
        if(Build.VERSION.SDK_INT >= 18){
            if(Build.VERSION.SDK_INT >= 26){
                params.type =WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }else if(Build.VERSION.SDK_INT == 25){
                params.type =WindowManager.LayoutParams.TYPE_PHONE;
            }else{
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        }else{
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // FLAG_NOT_FOCUSABLE 启动时，不聚焦，外部的事件传到被 window 覆盖的 Activity
        // FLAG_LAYOUT_IN_SCREEN / FLAG_LAYOUT_NO_LIMITS 允许窗口布局在整个屏幕内并超出屏幕边界
        // FLAG_FULLSCREEN 全屏显示
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // 透明度
        params.alpha = 1.0f;
        params.gravity = gravity;
        //悬浮窗的开始位置
        params.width = w;
        params.height = h;
        // Offsets start at 0 from the gravity edge; a later updateView with changed x and y moves
        // the window.
        params.x = 0;
        params.y = 0;
        params.setTitle(String.valueOf(16843169));
        return params;
    }

    /**
     * 通过WindowManager 增加窗口
     */
    public void addView(View view, WindowManager.LayoutParams params) {
        // Null arguments are ignored. A failed add, such as one without overlay permission or for
        // a view already added, is logged and not rethrown, so the caller cannot tell that it
        // failed.
        if (null == view || null == params) {
            return;
        }
        try {
            if (windowManager != null) {
                windowManager.addView(view, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "addView error : " + e.getMessage());
        }
    }


    public void updateView(View view, WindowManager.LayoutParams params) {
        if (null == view || null == params) {
            return;
        }
        try {
            // updateViewLayout throws if the view is not attached. The fallback then adds the view
            // and applies the layout again; a fallback add that fails too is only logged, as in
            // addView.
            windowManager.updateViewLayout(view, params);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "updateLayout error : " + e.getMessage());
            try {
                windowManager.addView(view, params);
                windowManager.updateViewLayout(view, params);
            } catch (Exception addError) {
                addError.printStackTrace();
                LogHelper.e(TAG, "addView error : " + addError.getMessage());
            }
        }
    }

    public boolean hasOverlayPermission(Context context) {
        // Below API 25 this reports true without checking, and an exception from the check counts
        // as no permission.
        if (Build.VERSION.SDK_INT >= 25) {
            try {
                return OverlayPermissionUtils.checkOverlayPermission(context, context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG, "hasPermission error:" + e);
                return false;
            }
        }
        //API 25 以下不检查
        return true;
    }

    public void showApplyPermissionDialog(Activity activity, String content, String cancelText, String confirmText, ConfirmCallback callback) {
        // Builds and shows the dialog at once; the texts and callback pass straight to
        // ApplyPermissionDialog's builder.
        new ApplyPermissionDialog.DialogBuilder().setCancelText(cancelText).setConfirmText(confirmText).setContent(content).setOnBtnClickListener(callback).build(activity).show();
    }


    public void requestOverlayPermission(Context context) {
        try {
            // Failures are only printed, so the caller gets no signal that the request did not
            // start.
            OverlayPermissionUtils.requestOverlayPermission(context, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 通过WindowManager 删除窗口
     */
    public void removeView(View view) {
        if(view==null){
            return;
        }
        if (windowManager != null) {
            // removeViewImmediate detaches the view before it returns, unlike removeView. It throws
            // for a view that is not attached, such as one whose add failed; that is only logged.
            try {
                windowManager.removeViewImmediate(view);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG, "removeView error : " + e.getMessage());
            }
        }
    }


}
