/*
 * Abstract base for dialogs that hold a LoginHandler. It stores the context and handler, lets a
 * touch outside close the dialog, and leaves view building to initView. Clicks are reported to
 * RiverDataMonitor.
 */
package com.lanrato.riversdk.core.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.lanrato.riversdk.core.login.api.LoginHandler;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

public abstract class IDialog extends BaseDialog implements TextWatcher, View.OnClickListener {
    protected Context context;
    protected LoginHandler callback;

    public IDialog(Context context, LoginHandler callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        setCanceledOnTouchOutside(true);
        // initView runs before a subclass's own field initializers and constructor body. It can
        // rely on context and callback, but not on subclass fields.
        initView();
    }

    public abstract void initView();

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
