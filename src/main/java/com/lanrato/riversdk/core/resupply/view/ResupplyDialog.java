/*
 * Shows a modal prompt whose layout and views are found by resource name at runtime. It holds
 * either a text message or a custom view, plus up to two buttons. All views are found in the
 * constructor, so the chained setters can be called before the dialog is shown. `setClickListener`
 * shows only the buttons that have non-empty text, and `updateSplitVisibility` shows or hides the
 * divider lines and the button row to match. Each click is tracked, the dialog is dismissed, and
 * then `ConfirmCallback.onConfirm` or `onCancel` runs.
 */
package com.lanrato.riversdk.core.resupply.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class ResupplyDialog extends BaseDialog implements View.OnClickListener {


    public static final String TAG = "ResupplyDialog";

    private FrameLayout contentContainer;
    private TextView contentText;//提示信息

    private LinearLayout buttonLayout;//按钮布局
    private View horizontalSplit;
    private View verticalSplit;
    private TextView confirmButton;
    private TextView cancelButton;

    private Activity activity;

    private ConfirmCallback listener;

    public ResupplyDialog(Activity context) {
        super(context);
        activity = context;
        initViews(activity);
    }

    private void initViews(Activity context) {
        LogHelper.e(TAG, "initView");
        // Closing by an outside touch is off by default; whether the back key closes the dialog is
        // left to `setCancelable`, which `setCanceled` sets.
        setCanceledOnTouchOutside(false); //点击dialog外不取消
        // The layout and every view ID are resolved by name through `ResourceUtils`, so the layout
        // must define "fl_content", "tv_content", "tv_confirm", "tv_cancel", "ll_btn",
        // "vertical_split" and "horizontal_split".
        View dialogView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "r1_sdk_resupply_dialog"), null);
        setContentView(dialogView);

        contentContainer = dialogView.findViewById(ResourceUtils.getResourceId(context, "fl_content"));
        contentText = dialogView.findViewById(ResourceUtils.getResourceId(context, "tv_content"));

        confirmButton = dialogView.findViewById(ResourceUtils.getResourceId(context, "tv_confirm"));
        cancelButton = dialogView.findViewById(ResourceUtils.getResourceId(context, "tv_cancel"));

        buttonLayout = dialogView.findViewById(ResourceUtils.getResourceId(context, "ll_btn"));
        verticalSplit = dialogView.findViewById(ResourceUtils.getResourceId(context, "vertical_split"));
        horizontalSplit = dialogView.findViewById(ResourceUtils.getResourceId(context, "horizontal_split"));


        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * 设置是否可以手动取消,点击外侧和返回键都可以取消
     */
    public ResupplyDialog setCanceled(boolean flag) {
        // Passing false keeps the dialog open against both outside touches and the back key;
        // `onBackPressed` then reports nothing.
        LogHelper.e(TAG, "setCanceled flag=" + flag);
        setCanceledOnTouchOutside(flag);
        setCancelable(flag);
        return this;
    }

    public ResupplyDialog setContent(String content) {
        LogHelper.e(TAG, "setContent content=" + content);
        // Null or empty text is ignored, so the earlier text and visibility stay as they were.
        if (StringUtils.isEmpty(content)) {
            return this;
        }
        if (contentContainer != null) {
            contentContainer.setVisibility(View.VISIBLE);
        }
        if (contentText != null) {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(content);
        }
        return this;
    }

    public ResupplyDialog setContent(int resId) {
        LogHelper.d(TAG, "setContent resId = " + resId);
        String content = null;
        try {
            // An unknown resource ID is logged and leaves `content` null, so the call below does
            // nothing.
            content = activity.getApplicationContext().getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.w(TAG, "setContent error = " + e.getMessage());
        }
        return setContent(content);
    }

    public ResupplyDialog setContent(View view) {
        if (view != null) {
            // The text view is hidden and the view is appended; calling this again adds a further
            // child and keeps the earlier ones in the container.
            if (contentText != null && contentContainer != null) {
                contentContainer.setVisibility(View.VISIBLE);
                contentText.setVisibility(View.GONE);
                contentContainer.addView(view);
            }
        }

        return this;
    }

    /**
     * For example, ("OK", null) shows only the confirm button: the horizontal line and the button
     * row are visible and the vertical line is hidden. Passing (null, null) hides both buttons,
     * the lines and the row.
     */
    public ResupplyDialog setClickListener(String confirmText, String cancelText, ConfirmCallback callback) {
        listener = callback;
        boolean hasConfirm = false;
        boolean hasCancel = false;
        if (StringUtils.isNotEmpty(confirmText)) {
            hasConfirm = true;
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(confirmText);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
        if (StringUtils.isNotEmpty(cancelText)) {
            hasCancel = true;
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(cancelText);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        //如果用户未设置任何文本即不展示下面的线条
        updateSplitVisibility(hasConfirm, hasCancel);

        return this;
    }

    /**
     * 设置按钮点击事件
     */
    public ResupplyDialog setClickListener(int confirmTextResId, int cancelTextResId, ConfirmCallback callback) {
        LogHelper.d(TAG, "setClickListener confirmTextResId = " + confirmTextResId);
        LogHelper.d(TAG, "setClickListener cancelTextResId = " + cancelTextResId);

        //第一个参数是确认文本信息的对应的ID,第二个参数是取消文本信息对应的ID,当传入的值是-1时不显示

        String confirmText = null;
        // -1 hides a button without a lookup, and a failed lookup also leaves the text null, which
        // hides the button in the same way.
        if (-1 != confirmTextResId) {
            try {
                confirmText = activity.getApplicationContext().getString(confirmTextResId);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.w(TAG, "setClickListener confirmTextResId error = " + e.getMessage());
            }
        }

        String cancelText = null;
        if (-1 != cancelTextResId) {
            try {
                cancelText = activity.getApplicationContext().getString(cancelTextResId);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.w(TAG, "setClickListener cancelTextResId error = " + e.getMessage());
            }
        }

        return setClickListener(confirmText, cancelText, callback);
    }

    /**
     * 当确认和取消按钮都不可见时隐藏线条
     */
    private void updateSplitVisibility(boolean confirmVisible, boolean cancelVisible) {
        // When either line is missing, the button row is left untouched as well.
        if (horizontalSplit == null || verticalSplit == null) {
            return;
        }
        if (confirmVisible || cancelVisible) {
            horizontalSplit.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
        } else {
            horizontalSplit.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
        }
        // The vertical line sits between the two buttons, so it is shown only when both buttons
        // are.
        if (confirmVisible && cancelVisible) {
            verticalSplit.setVisibility(View.VISIBLE);
        } else {
            verticalSplit.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View view) {
        // The click is tracked before the dialog is dismissed and before either callback runs.
        RiverDataMonitor.getInstance().trackViewClick(this, view);
        if(view.equals(confirmButton)){
            // The dialog is dismissed before the listener is called, so the callback can open
            // another dialog without this one still on screen.
            this.dismiss();
            if(listener != null){
                listener.onConfirm();
            }
        } else if(view.equals(cancelButton)){
            this.dismiss();
            if(listener != null){
                listener.onCancel();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // onCancel runs only when the base back handling closed the dialog; a dialog made
        // non-cancelable stays open and reports nothing. Dismissal by an outside touch does not
        // call it.
        super.onBackPressed();
        if(listener != null && !isShowing()){
            listener.onCancel();
        }
    }
}
