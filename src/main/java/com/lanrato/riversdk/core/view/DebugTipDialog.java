/*
 * Shows a dimmed one-button tip dialog; the button reports its click to RiverDataMonitor and then
 * closes the dialog.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

public class DebugTipDialog extends BaseDialog implements View.OnClickListener {
    private TextView commitView;

    public DebugTipDialog(Activity context) {
        super(context);
        // The layout is inflated with a null parent, so layout_ attributes on its root element are
        // not applied. The layout and the button id are looked up by name.
        View rootView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "r1_sdk_debug_dialog"), null);
        commitView = rootView.findViewById(ResourceUtils.getResourceId(context, "btn_commit"));
        commitView.setOnClickListener(this);
        setContentView(rootView);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // dimAmount only takes effect together with FLAG_DIM_BEHIND, which is added below. The
        // scale runs from 0 (no dimming) to 1 (fully dark).
        params.dimAmount = 0.4f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onClick(View view) {
        RiverDataMonitor.getInstance().trackViewClick(this, view);

        if (isShowing()) {
            dismiss();
        }
    }
}
