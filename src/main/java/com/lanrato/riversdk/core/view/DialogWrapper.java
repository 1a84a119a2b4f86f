/*
 * Builds a BaseDialog from the "r1_sdk_dialog_wrapper" layout and looks up its title, message and
 * two button views by resource name, so that layout must contain tv_title, tv_message,
 * btn_positive and btn_negative. Every setter returns this, so calls chain. The setters change
 * views directly, so they work before or after show.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * A title, a message and up to two buttons. A button shows only once its text is set, and a click
 * runs its listener without closing the dialog; the listener dismisses it when it should close.
 */
public class DialogWrapper {

    private final BaseDialog dialog;
    private final TextView titleView;
    private final TextView messageView;
    private final Button positiveButton;
    private final Button negativeButton;

    public DialogWrapper(Activity activity) {
        dialog = new BaseDialog(activity);
        // Inflated with no parent, so the layout's root is set as the dialog content without being
        // attached to a parent view.
        View rootView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_dialog_wrapper"), null);
        dialog.setContentView(rootView);
        // Touches outside the dialog do not close it; the back key still does unless
        // setCancelable(false) is called.
        dialog.setCanceledOnTouchOutside(false);
        titleView = rootView.findViewById(ResourceUtils.getResourceId(activity, "tv_title"));
        messageView = rootView.findViewById(ResourceUtils.getResourceId(activity, "tv_message"));
        positiveButton = rootView.findViewById(ResourceUtils.getResourceId(activity, "btn_positive"));
        negativeButton = rootView.findViewById(ResourceUtils.getResourceId(activity, "btn_negative"));
    }

    public DialogWrapper setTitle(String title) {
        titleView.setText(title);
        // A null or empty title hides the title row; setMessage never hides the message view.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public DialogWrapper setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public DialogWrapper setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(positiveButton, text, listener);
    }

    public DialogWrapper setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(negativeButton, text, listener);
    }

    private DialogWrapper setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        // The listener is stored even when text is empty, but the button stays hidden, so it
        // cannot be clicked.
        button.setOnClickListener(listener);
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public DialogWrapper setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // Checking isShowing makes a repeat dismiss, or a dismiss before show, do nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
