/*
 * Shows a result message in a dialog with a close icon. The msg constructor sets the text and lets
 * outside touches cancel. The plain constructor leaves the layout's own text. Tapping the close
 * icon dismisses the dialog.
 */
package com.lanrato.riversdk.core.review.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class GameReviewResultDialog extends BaseDialog implements View.OnClickListener {

    public static final String TAG = GameReviewResultDialog.class.getSimpleName();

    /**
     * Stays null with the plain constructor, which keeps the layout's default text.
     */
    private String msg;
    private TextView resultView;
    private ImageView imageClose;

    public GameReviewResultDialog(Activity context,String msg)
    {
        super(context);
        // Must be set before initView(), which reads msg to decide whether to replace the text.
        this.msg = msg;
        initView();
        // Only the msg constructor sets outside-touch cancelling.
        this.setCanceledOnTouchOutside(true);
    }

    public GameReviewResultDialog(Activity context) {
        super(context);
        initView();
    }

    private void initView()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(getContext(), "g1_sdk_review_result_layout"),null);
        resultView = (TextView)rootView.findViewById(ResourceUtils.getResourceId(getContext(),"tv_result_text"));
        imageClose = (ImageView)rootView.findViewById(ResourceUtils.getResourceId(getContext(),"review_close"));
        // Null or empty msg leaves whatever text the layout defines.
        if (!TextUtils.isEmpty(msg))
        {
            resultView.setText(msg);
        }
        imageClose.setOnClickListener(this);
        this.setContentView(rootView);
    }

    @Override
    public void onClick(View view)
    {
        RiverDataMonitor.getInstance().trackViewClick(this, view);
        // Only the close icon dismisses; other clicks are just tracked.
        if(view.equals(imageClose))
        {
            this.dismiss();
        }
    }
}
