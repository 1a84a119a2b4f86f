/*
 * Shows a dialog with a title, a body text and a close icon, fully set up in the constructor.
 * Touches outside it do not cancel it, so the icon is its on-screen way to close.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class QuestionDialog extends BaseDialog {

    public QuestionDialog(Context context, String title, String content) {
        super(context);
        initView(context, title, content);
    }

    private void initView(Context context, String title, String content) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout id is looked up through the dialog's own context, while view ids use the
        // context passed in.
        View view = inflater.inflate(ResourceUtils.getLayoutId(getContext(), "i1_sdk_fb_social_question_dialog"), null);
        setContentView(view);
        setCanceledOnTouchOutside(false);

        TextView tvTitle = (TextView) view.findViewById(ResourceUtils.getResourceId(context,"tvTitle"));
        TextView tvContent = (TextView) view.findViewById(ResourceUtils.getResourceId(context,"tvContent"));
        tvTitle.setText(title);
        tvContent.setText(content);

        ImageView ivClose = (ImageView) view.findViewById(ResourceUtils.getResourceId(context,"iv_dialog_close"));
        ivClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reports the click to the monitor before dismissing.
                RiverDataMonitor.getInstance().trackViewClick(this, v);
                dismiss();
            }
        });
    }

}
