/*
 * Builds a dimmed guide dialog with up to three text lines and a button that closes it after
 * reporting the click. The constructor binds the views through initViews and then dims the window.
 * Callers fill the lines with setText and show the dialog.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

public class DynamicGuideDialog extends BaseDialog implements View.OnClickListener {
    private TextView firstText;
    private TextView secondText;
    private TextView thirdText;
    private Button commitButton;

    public DynamicGuideDialog(Activity context) {
        super(context);
        initViews(context);
        // Uses the same 0.4 dim as the other dialogs. The FLAG_DIM_BEHIND flag added below is what
        // makes dimAmount apply.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.4f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void initViews(Activity context) {
        View rootView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "r1_dynamic_guide_dialog"), null);
        setContentView(rootView);
        firstText = rootView.findViewById(ResourceUtils.getResourceId(context, "tv_first"));
        secondText = rootView.findViewById(ResourceUtils.getResourceId(context, "tv_second"));
        thirdText = rootView.findViewById(ResourceUtils.getResourceId(context, "tv_third"));

        commitButton = rootView.findViewById(ResourceUtils.getResourceId(context, "btn_commit"));
        commitButton.setOnClickListener(this);
    }

    /**
     * An empty or null string hides its line with GONE, so the remaining lines close up. A
     * non-empty string replaces the text but leaves visibility unchanged, so a line hidden by an
     * earlier call stays hidden. The method returns this for chaining; for example, setText("a",
     * null, "c") shows two lines.
     */
    public DynamicGuideDialog setText(String first, String second, String third) {
        if (TextUtils.isEmpty(first)) {
            firstText.setVisibility(View.GONE);
        } else {
            firstText.setText(first);
        }

        if (TextUtils.isEmpty(second)) {
            secondText.setVisibility(View.GONE);
        } else {
            secondText.setText(second);
        }

        if (TextUtils.isEmpty(third)) {
            thirdText.setVisibility(View.GONE);
        } else {
            thirdText.setText(third);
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
}
