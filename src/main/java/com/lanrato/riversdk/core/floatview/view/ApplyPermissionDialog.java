/*
 * Modal prompt with a message and two buttons, used to ask before a permission is requested.
 * DialogBuilder collects the text and a ConfirmCallback into a PermissionDialogParams and passes
 * it to build. The constructor inflates the layout, finds the three text views, attaches this
 * object as their click listener, and then copies any non-empty strings from the params onto them.
 * A click on either button is first reported to RiverDataMonitor. The dialog is then dismissed,
 * and only after that is the callback's onCancel or onConfirm called, if a callback was set.
 */
package com.lanrato.riversdk.core.floatview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class ApplyPermissionDialog extends BaseDialog implements View.OnClickListener {

    private TextView contentText; //提示文本
    private TextView cancelButton; //取消按钮
    private TextView confirmButton; //确认按钮

    private Context context;
    private PermissionDialogParams params;

    /**
     * params must not be null, because bindData reads its fields directly. initView must run
     * before bindData, since bindData writes into the views that initView looks up.
     */
    public ApplyPermissionDialog(final Context context, PermissionDialogParams params) {
        super(context);
        this.params = params;
        this.context = context;
        initView();
        bindData();


    }

    @Override
    public void onClick(View v) {
        // The click is tracked before the button check, so any tracked view gets a record, even
        // one that is neither button.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        // Both branches dismiss before they notify. A null listener simply means the dialog closes
        // and nothing else happens.
        if (v.equals(cancelButton)) {
            dismiss();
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

    private void initView() {
        // The layout and view ids are looked up by name at runtime. If a name does not exist, the
        // lookup result reaches inflate and findViewById unchecked.
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "r1_sdk_floatview_apply_permission_dialog"), null);
        setContentView(view);

        contentText = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "tv_content"));
        cancelButton = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "tv_cancel"));
        confirmButton = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "tv_confirm"));

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Touching outside the dialog does not close it, so the only way out through the dialog is
        // one of the two buttons.
        setCanceledOnTouchOutside(false);
    }

    private void bindData() {
        // Null or empty strings leave the layout's own default text in place rather than blanking
        // the view.
        if (StringUtils.isNotEmpty(params.content)) {
            contentText.setText(params.content);
        }
        if (StringUtils.isNotEmpty(params.cancelText)) {
            cancelButton.setText(params.cancelText);
        }
        if (StringUtils.isNotEmpty(params.confirmText)) {
            confirmButton.setText(params.confirmText);

        }
    }


    /**
     * Plain public fields with no copying. The dialog reads them once, in bindData, apart from
     * listener, which is read again on each click.
     */
    public static class PermissionDialogParams {
        public String content;
        public String confirmText;
        public String cancelText;
        public ConfirmCallback listener;
    }

    /**
     * The builder keeps one PermissionDialogParams and passes that same object to each build. Dialogs built
     * from one builder share it, so later setter calls change them all.
     */
    public final static class DialogBuilder {
        private PermissionDialogParams params;

        public DialogBuilder() {
            params = new PermissionDialogParams();
        }

        public DialogBuilder setContent(String content) {
            params.content = content;
            return this;
        }

        public DialogBuilder setConfirmText(String confirmText) {
            params.confirmText = confirmText;
            return this;
        }

        public DialogBuilder setCancelText(String cancelText) {
            params.cancelText = cancelText;
            return this;
        }

        public DialogBuilder setOnBtnClickListener(ConfirmCallback listener) {
            params.listener = listener;
            return this;
        }

        /**
         * ctx is the context the dialog is created with. The params object is passed as is, not
         * copied.
         */
        public ApplyPermissionDialog build(Context ctx) {
            return new ApplyPermissionDialog(ctx, params);
        }
    }
}
