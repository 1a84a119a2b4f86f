/*
 * Modal notice dialog about a permission, with a title, message, icon, confirm button and close
 * icon. The nested builder fills a DialogParams object and hands it to the constructor. The
 * constructor inflates the layout, finds the views by resource name and applies only the params
 * that were set, leaving the layout's defaults otherwise. The close icon and the back key report
 * onCancel and the confirm button reports onConfirm, each after dismissing; touches outside do not
 * close it.
 */
package com.lanrato.riversdk.core.firebase.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * 权限申请弹窗
 */

public class NoticePermissionDialog extends BaseDialog implements View.OnClickListener {

    protected Context context;

    protected TextView contentView;
    protected Button confirmButton;
    protected ImageView closeButton;
    protected TextView titleView;
    protected ImageView iconView;

    protected DialogParams params;

    public NoticePermissionDialog(Context context, DialogParams params) {
        super(context);
        this.setCanceledOnTouchOutside(false);
        this.params = params;
        this.context = context;
        // Runs after params and context are assigned, since initViews and bindData both read them.
        initViews();
        bindData();
    }

    @Override
    public void onClick(View v) {
        // Tracked first, so the click is recorded even if dismissal or the callback throws.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(closeButton)) {
            dismiss();
            // A null listener is allowed, and the dialog then only dismisses. The listener is read
            // from params at click time rather than captured at construction.
            if (params.listener != null) {
                params.listener.onCancel();
            }
        } else if (v.equals(confirmButton)) {
            dismiss();
            if (params.listener != null) {
                params.listener.onConfirm();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Cancel is reported after the superclass handles the key, so a listener gets onCancel for
        // back presses as well as for the close icon.
        super.onBackPressed();
        if (params.listener != null) {
            params.listener.onCancel();
        }
    }

    protected void initViews() {
        // The layout and view ids are looked up by name at run time, so renaming any of these
        // resources breaks the dialog.
        View dialogRootView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "r1_sdk_notice_permission_dialog"), null);
        setContentView(dialogRootView);

        contentView = (TextView) dialogRootView.findViewById(ResourceUtils.getResourceId(context, "tv_content"));
        titleView = (TextView) dialogRootView.findViewById(ResourceUtils.getResourceId(context, "tv_title"));
        confirmButton = (Button) dialogRootView.findViewById(ResourceUtils.getResourceId(context, "btn_commit"));
        closeButton = (ImageView) dialogRootView.findViewById(ResourceUtils.getResourceId(context, "iv_close_btn"));
        iconView = (ImageView) dialogRootView.findViewById(ResourceUtils.getResourceId(context, "iv_notice_icon"));

        // Only the close icon and the confirm button get listeners; the title, content and icon
        // views are display only.
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    protected void bindData() {
        if (StringUtils.isNotEmpty(params.content)) {
            contentView.setText(params.content);
        }

        // -1 is the unset marker from DialogParams; any other value, such as 14, is applied in sp,
        // the unit TextView.setTextSize uses for a bare number.
        if (params.contentSize != -1) {
            contentView.setTextSize(params.contentSize);
        }

        // The builder has no title setter, so a title comes only from filling DialogParams
        // directly.
        if (StringUtils.isNotEmpty(params.title)) {
            titleView.setText(params.title);
        }

        if (StringUtils.isNotEmpty(params.confirmText)) {
            confirmButton.setText(params.confirmText);
        }
        // 0 means unset, so a fully transparent color cannot be applied through this field;
        // 0xFFFF0000 paints the button solid red. setBackgroundColor replaces the layout's
        // background drawable.
        if (params.btnColor != 0) {
            confirmButton.setBackgroundColor(params.btnColor);
        }
        if (params.iconDrawable != null) {
            iconView.setImageDrawable(params.iconDrawable);
        }
    }

    /**
     * Each builder owns one DialogParams, and build passes that same object to the dialog. Setters
     * called after build therefore change the listener seen by later clicks, but not text already
     * bound.
     */
    public static final class NoticePermissionDialogBuilder {
        private DialogParams params;

        public NoticePermissionDialogBuilder() {
            this.params = new DialogParams();
        }

        public NoticePermissionDialogBuilder setContent(String str) {
            this.params.content = str;
            return this;
        }

        public NoticePermissionDialogBuilder setContentSize(int size) {
            this.params.contentSize = size;
            return this;
        }

        public NoticePermissionDialogBuilder setConfirmText(String str) {
            this.params.confirmText = str;
            return this;
        }

        public NoticePermissionDialogBuilder setIconDrawable(Drawable drawable) {
            this.params.iconDrawable = drawable;
            return this;
        }

        public NoticePermissionDialogBuilder setBtnColor(int color) {
            this.params.btnColor = color;
            return this;
        }

        public NoticePermissionDialogBuilder setOnBtnClickListener(ConfirmCallback callback) {
            this.params.listener = callback;
            return this;
        }

        public NoticePermissionDialog build(Context context) {
            return new NoticePermissionDialog(context, this.params);
        }
    }

    public static class DialogParams {
        public String content;
        /**
         * -1 marks no size; btnColor starts at 0, which bindData also treats as unset.
         */
        public int contentSize = -1;
        public String title;
        public String confirmText;
        public Drawable iconDrawable;
        public int btnColor;
        public ConfirmCallback listener;
    }
}
