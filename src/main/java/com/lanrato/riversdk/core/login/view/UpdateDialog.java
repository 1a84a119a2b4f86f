/*
 * Shows a modal two-button dialog whose text, text size, button labels and click callback come
 * from a DialogConfig, usually filled through Builder. The constructor inflates the layout and
 * then binds the config into the views. Each button or the back key closes the dialog and then
 * reports onConfirm or onCancel to the optional listener. Touches outside the dialog do not close
 * it.
 */
package com.lanrato.riversdk.core.login.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class UpdateDialog extends BaseDialog implements View.OnClickListener{

    private Context mContext;

    private TextView mContentText;
    private TextView mCancelButton;
    private TextView mConfirmButton;

    private DialogConfig mConfig;

    public UpdateDialog(Context context, DialogConfig dialogConfig) {
        super(context);
        // With outside touches ignored, only the two buttons and the back key end the dialog, and
        // each of those paths informs the listener.
        setCanceledOnTouchOutside(false);

        this.mConfig = dialogConfig;
        this.mContext = context;
        // initViews must run before bindData, which writes into the views it finds.
        initViews();
        bindData();
    }

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(mCancelButton)) {
            // The dialog is dismissed before the callback runs, so the listener is called after it
            // has closed.
            dismiss();
            if (mConfig.listener != null) {
                mConfig.listener.onCancel();
            }
        } else if (v.equals(mConfirmButton)) {
            dismiss();
            if (mConfig.listener != null) {
                mConfig.listener.onConfirm();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling closes the dialog first; a back press is then reported as a
        // cancel, the same as the cancel button.
        super.onBackPressed();
        if (mConfig.listener != null) {
            mConfig.listener.onCancel();
        }
    }

    private void initViews() {

        View rootView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "r1_sdk_user_update_dialog"), null);
        setContentView(rootView);

        mContentText = rootView.findViewById(ResourceUtils.getResourceId(mContext, "tv_content"));
        mCancelButton = rootView.findViewById(ResourceUtils.getResourceId(mContext, "tv_cancel"));
        mConfirmButton = rootView.findViewById(ResourceUtils.getResourceId(mContext, "tv_confirm"));

        mCancelButton.setOnClickListener(this);
        mConfirmButton.setOnClickListener(this);

    }

    private void bindData() {
        // Empty or null config values leave the text from the layout in place, so a caller sets
        // only what differs.
        if (StringUtils.isNotEmpty(mConfig.content)) {
            mContentText.setText(mConfig.content);
        }

        // -1 is the unset marker from DialogConfig; any other value goes to TextView.setTextSize,
        // which reads it in sp.
        if (mConfig.contentSize != -1) {
            mContentText.setTextSize(mConfig.contentSize);
        }


        if (StringUtils.isNotEmpty(mConfig.cancelText)) {
            mCancelButton.setText(mConfig.cancelText);
        }

        if (StringUtils.isNotEmpty(mConfig.confirmText)) {
            mConfirmButton.setText(mConfig.confirmText);
        }
    }

    /**
     * Plain holder passed from Builder to the dialog; the listener is read from it at click time,
     * not copied.
     */
    public static class DialogConfig {
        /**
         * 内容text
         */
        public String content;
        /**
         * 内容字体大小
         */
        public int contentSize = -1;
        /**
         * 取消的文案
         */
        public String cancelText;
        /**
         * 确认的文案
         */
        public String confirmText;
        /**
         * 回调函数
         */
        public ConfirmCallback listener;
    }

    public static final class Builder {
        /**
         * One config per Builder: build hands this same object to every dialog it makes, so a
         * setter called after build still changes the listener those dialogs call.
         */
        private DialogConfig config;

        public Builder() {
            config = new DialogConfig();
        }


        /**
         * 内容非空时才设置，并且不用设置默认值
         * @param content 内容text
         */
        public Builder setContent(String content) {
            config.content = content;
            return this;
        }

        /**
         * 内容字体大小
         */
        public Builder setContentSize(int contentSize) {
            config.contentSize = contentSize;
            return this;
        }

        /**
         * @param confirmText 确定文本
         */
        public Builder setConfirmText(String confirmText) {
            config.confirmText = confirmText;
            return this;
        }

        public Builder setCancelText(String text) {
            config.cancelText = text;
            return this;
        }

        public Builder setOnBtnClickListener(ConfirmCallback listener) {
            config.listener = listener;
            return this;
        }

        public UpdateDialog build(Context context) {
            return new UpdateDialog(context, config);
        }
    }
}
