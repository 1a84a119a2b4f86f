/*
 * Shows a text message as a Toast pinned to the top of the screen, whose inner layout slides down
 * on show and back up on hide. The constructor inflates a layout looked up by name through
 * ResourceUtils, fills in the text and sets top gravity. show() displays the toast and starts the
 * slide-in. Unless the toast is persistent, show() also queues AutoHideTask on TaskExecutor; that
 * task sleeps for duration milliseconds off the UI thread, then posts hide() back to the UI
 * thread. hide() runs the slide-out, and the hide listener is told when that animation ends.
 */
package com.lanrato.riversdk.core.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;

/**
 * 从顶部出现的 Toast
 */
public class TopToast {
    /**
     * Context
     */
    private Context context;

    /**
     * 根布局
     */
    private View view;

    /**
     * 实际承载的布局
     */
    private RelativeLayout snackBarLayout;

    /**
     * 内容显示的文字控件
     */
    private TextView contentView;

    /**
     * Toast 对象
     */
    private Toast toast;

    /**
     * Toast 显示的信息
     */
    private String text;

    /**
     * 显示文字的大小
     */
    private float textSize = 14;

    /**
     * 背景色
     */
    private int backgroundColor = Color.parseColor("#333333");

    /**
     * 文字颜色
     */
    private int textColor = Color.parseColor("#FB8D14");

    /**
     * 隐藏监听
     */
    private SnackBar.SnackBarListener hideListener;

    /**
     * 是否为永久显示
     */
    private boolean persistent = false;

    /**
     * 显示时长(毫秒)
     */
    private int duration = 5000;

    /**
     * 自动隐藏任务
     */
    private AutoHideTask hideTask;

    /**
     * 构造函数
     */
    public TopToast(Context context, String text) {
        this.context = context;
        this.text = text;
        // The Toast must exist before initView runs, because initView attaches the inflated view
        // to it.
        this.toast = new Toast(context);
        // A single task instance is reused, so every non-persistent show() queues the same
        // runnable again.
        this.hideTask = new AutoHideTask();

        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // The root is null because the Toast, not a parent view group, hosts this layout.
        view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "r1_sdk_top_toast_layout"), null, false);
        toast.setView(view);

        snackBarLayout = view.findViewById(ResourceUtils.getResourceId(context, "rl_snackbar"));
        contentView = view.findViewById(ResourceUtils.getResourceId(context, "tv_content"));
        contentView.setText(text);

        // 设置Toast
        toast.setGravity(Gravity.TOP, 0, 0);
        // The toast window's own lifetime follows Toast.LENGTH_LONG. It is separate from the
        // duration field, which only times when the slide-out starts.
        toast.setDuration(Toast.LENGTH_LONG);
    }

    /**
     * 显示
     */
    public void show() {
        toast.show();
        if (snackBarLayout != null) {
            animateSlide(true);
        }

        // persistent is read at show time, so setPersistent must be called before show() to take
        // effect.
        if (!persistent) {
            TaskExecutor.getInstance().execute(hideTask);
        }
    }

    /**
     * 隐藏
     */
    public void hide() {
        if (snackBarLayout != null) {
            animateSlide(false);
        }
    }

    /**
     * 滑入或滑出动画
     */
    private void animateSlide(final boolean slideIn) {
        TranslateAnimation translateAnimation;
        if (!slideIn) {
            // The slide-out moves the layout from its place to minus one full parent height, i.e.
            // straight up out of view. The slide-in below runs the same path in reverse.
            translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                    0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
        } else {
            translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                    0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        }
        // Fill-after keeps the layout at its end position, so after sliding out it stays hidden
        // instead of snapping back.
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(500L);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 滑出动画结束后通知隐藏监听
                if (!slideIn && hideListener != null) {
                    hideListener.onHide();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        snackBarLayout.startAnimation(translateAnimation);
    }


    /**
     * 在主线程隐藏
     */
    private void hideOnMainThread() {
        // AutoHideTask reaches here from an executor thread, and view animations must start on the
        // UI thread, hence the hop.
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        });
    }


    // ---------------- Set Or Get----------------------

    /**
     * 设置文字大小
     */
    public void setTextSize(float textSize) {
        // TextView.setTextSize(float) takes scaled pixels, so 14 means 14sp.
        this.textSize = textSize;
        if (contentView != null) {
            contentView.setTextSize(this.textSize);
        }
    }

    /**
     * 是否永久显示
     */
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    /**
     * 是否为永久显示
     */
    public boolean isPersistent() {
        return persistent;
    }

    /**
     * 设置显示时长
     */
    public void setDuration(int duration) {
        // AutoHideTask reads this when its sleep begins. With the default 5000, the slide-out
        // starts about 5 s after show().
        this.duration = duration;
    }

    /**
     * 返回显示时长
     */
    public int getDuration() {
        return this.duration;
    }

    /**
     * 设置背景颜色
     */
    public void setBackgroundColor(int color) {

        this.backgroundColor = color;
        if (this.snackBarLayout != null) {
            this.snackBarLayout.setBackgroundColor(this.backgroundColor);
        }
    }

    /**
     * 设置文字颜色
     */
    public void setTextColor(int color) {
        this.textColor = color;
        if (contentView != null) {
            contentView.setTextColor(color);
        }
    }


    /**
     * 设置隐藏监听
     */
    public void setHideListener(SnackBar.SnackBarListener listener) {
        // The listener fires when the slide-out animation finishes, not when hide() is called.
        this.hideListener = listener;
    }

    /**
     * 监听接口
     */
    public interface HideListener {
        void onHide();
    }


    /**
     * 自动隐藏任务
     */
    private class AutoHideTask implements Runnable {

        @Override
        public void run() {
            try {
                // The sleep blocks the executor thread for the whole duration.
                Thread.sleep(duration);
            } catch (InterruptedException e) {
                // If the thread is interrupted, the sleep is cut short and the hide still goes
                // ahead at once.
                e.printStackTrace();
            }

            hideOnMainThread();
        }
    }
}
