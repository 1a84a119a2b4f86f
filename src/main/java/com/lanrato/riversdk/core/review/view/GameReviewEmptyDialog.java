/*
 * Shows a dialog with one message, inflated from a layout found by name, with the text set once in
 * the constructor.
 */
package com.lanrato.riversdk.core.review.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class GameReviewEmptyDialog extends BaseDialog implements View.OnClickListener {

    public static final String TAG = GameReviewEmptyDialog.class.getSimpleName();

    public GameReviewEmptyDialog(Activity context,String msg)
    {
        super(context);
        // msg is written to the text view as given, with no empty check.
        initView(msg);
    }

    private void initView(String msg)
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(getContext(), "g1_sdk_review_empty_layout"),null);
        TextView emptyResult = (TextView)rootView.findViewById(ResourceUtils.getResourceId(getContext(),"tv_result_text"));
        emptyResult.setText(msg);
        this.setContentView(rootView);
    }

    @Override
    public void onClick(View view)
    {
        // The only action is recording the click with RiverDataMonitor; no view is dismissed here.
        RiverDataMonitor.getInstance().trackViewClick(this, view);
    }
}
