package com.lanrato.riversdk.core.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

/**
 * Base of the SDK's dialogs: no title, transparent window, and each show reported to the monitor.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void show() {
        super.show();
        RiverDataMonitor.getInstance().trackUIShow(this);
    }
}
