/*
 * Shows a modal tip dialog for a failed purchase, with a dimmed backdrop, a message, a close icon
 * and a clickable button row. The constructors store the context, an optional button colour and
 * the Type, then call initViews. initViews inflates the layout by resource name, binds the views
 * and picks which extra icons show from the Type. Callers then fill the message and button label
 * through the chaining setters. Each click on either control is reported to RiverDataMonitor
 * before the dialog reacts, and the button row may open a store app first when the Type asks for
 * it.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StoreUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class PurchaseErrorTipDialog extends BaseDialog implements View.OnClickListener {

    protected Context context;
    protected TextView contentText;
    protected TextView buttonText;
    protected ImageView closeButton;
    protected ImageView settingButton;
    protected LinearLayout buttonContainer;
    protected ImageView arrowImage;
    /**
     * Used by the two-argument constructor; the Type decides which icons are visible and what the
     * button row does.
     */
    protected Type type = Type.GENGERAL;
    protected int backgroundColor;

    public PurchaseErrorTipDialog(Context context, int backgroundColor) {
        super(context);
        this.context = context;
        this.backgroundColor = backgroundColor;
        // Touches outside the dialog window leave it open.
        this.setCanceledOnTouchOutside(false);
        initViews();
    }

    public PurchaseErrorTipDialog(Context context, int backgroundColor, Type type) {
        super(context);
        this.context = context;
        this.backgroundColor = backgroundColor;
        // type is assigned before initViews runs because icon visibility is chosen there only
        // once; changing type afterwards changes click behaviour but not the icons.
        this.type = type;
        this.setCanceledOnTouchOutside(false);
        initViews();
    }

    public enum Type {
        GENGERAL,
        GOOGLE_LACK_PERM;
    }

    protected void initViews() {

        WindowManager.LayoutParams lWLayoutParams = getWindow().getAttributes();
        // Half-strength dimming of the screen behind the dialog; it only shows once
        // FLAG_DIM_BEHIND is added below.
        lWLayoutParams.dimAmount = 0.5f;
        getWindow().setAttributes(lWLayoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        View lContentView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "r1_sdk_purchase_error_tip_dialog"), null);
        setContentView(lContentView);
        contentText = lContentView.findViewById(ResourceUtils.getResourceId(context, "tv_content"));
        buttonText = lContentView.findViewById(ResourceUtils.getResourceId(context, "tv_btn"));
        closeButton = lContentView.findViewById(ResourceUtils.getResourceId(context, "iv_close_btn"));
        settingButton = lContentView.findViewById(ResourceUtils.getResourceId(context, "iv_setting"));
        buttonContainer = lContentView.findViewById(ResourceUtils.getResourceId(context, "ll_btn_container"));
        arrowImage = lContentView.findViewById(ResourceUtils.getResourceId(context, "iv_arrow"));

        closeButton.setOnClickListener(this);
        buttonContainer.setOnClickListener(this);

        // Zero means no colour was given, so the layout's own background is kept.
        if (backgroundColor != 0) {
            buttonContainer.setBackgroundColor(backgroundColor);
        }

        // The settings and arrow icons appear only for GOOGLE_LACK_PERM; every other Type hides
        // them with GONE, so they take no space.
        if (type == Type.GOOGLE_LACK_PERM) {
            settingButton.setVisibility(View.VISIBLE);
            arrowImage.setVisibility(View.VISIBLE);
        } else {
            settingButton.setVisibility(View.GONE);
            arrowImage.setVisibility(View.GONE);
        }


    }

    /**
     * Returns this so calls can be chained, e.g. new PurchaseErrorTipDialog(ctx,
     * 0).setText(msg).setButtonText(label).show().
     */
    public PurchaseErrorTipDialog setText(String text) {
        contentText.setText(text);
        return this;
    }

    public PurchaseErrorTipDialog setButtonText(String text) {
        buttonText.setText(text);
        return this;
    }

    @Override
    public void onClick(View v) {
        // The click is tracked before any dismiss, so both controls are reported.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(closeButton)) {
            dismiss();
        } else if (v.equals(buttonContainer)) {
            if (type == Type.GOOGLE_LACK_PERM) {
                // The store app is opened before dismissing only for GOOGLE_LACK_PERM on a device
                // whose manufacturer string equals this literal exactly (case-sensitive); every
                // other path just dismisses.
                if ("Xiaomi".equals(Build.MANUFACTURER)) {
                    StoreUtils.openStore(context, "com.android.vending");
                    dismiss();
                } else {
                    dismiss();
                }
            } else {
                dismiss();
            }
        }
    }
}
