/*
 * Shows a dimmed dialog with one message and a button. By default the button reports the click and
 * dismisses the dialog, and setOnBtnClickListener can swap in a caller's handler instead. setText
 * and setOnBtnClickListener return the dialog, so calls chain before show().
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

public class ErrorMsgDialog extends BaseDialog implements View.OnClickListener {
    private TextView msgText;
    private Button commitButton;

    public ErrorMsgDialog(Activity context) {
        super(context);
        initViews(context);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.4f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void initViews(Activity context) {
        View rootView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "r1_error_msg_dialog"), null);
        setContentView(rootView);
        msgText = rootView.findViewById(ResourceUtils.getResourceId(context, "tv_msg"));

        commitButton = rootView.findViewById(ResourceUtils.getResourceId(context, "btn_commit"));
        commitButton.setOnClickListener(this);
    }

    public ErrorMsgDialog setText(String msg) {
        msgText.setText(msg);
        return this;
    }

    /**
     * A non-null listener replaces this dialog as the button's click listener, so the dialog no
     * longer dismisses itself. The listener must close it through the Dialog it receives. Passing
     * null keeps the default behaviour.
     */
    public ErrorMsgDialog setOnBtnClickListener(final ButtonClickListener listener) {
        if (listener != null) {
            commitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Here this is the anonymous listener, not the dialog, unlike onClick below.
                    RiverDataMonitor.getInstance().trackViewClick(this, view);
                    listener.onBtnClick(ErrorMsgDialog.this, view);
                }
            });
        }

        return this;
    }

    @Override
    public void onClick(View view) {
        RiverDataMonitor.getInstance().trackViewClick(this, view);

        if (isShowing()) {
            dismiss();
        }
    }

    public interface ButtonClickListener {
        void onBtnClick(Dialog dialog, View view);
    }
}
