/*
 * Shows a review prompt whose texts come from the show info in DialogParams and routes the user's
 * choice. show() logs a "display" event and reports the showing to GameReviewManager before the
 * window appears. The review button clears the manager's local config and opens the app's Play
 * Store page. The complain button either opens GameComplainDialog or hands a URL to the manager's
 * listener, depending on the content's bad type. The close icon logs "close" and clears the local
 * config, and every click handled here ends by dismissing the dialog.
 */
package com.lanrato.riversdk.core.review.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.view.BaseDialog;

import java.util.HashMap;
import java.util.Map;

public class GameReviewDialog extends BaseDialog implements View.OnClickListener {

    public static final String TAG = GameReviewDialog.class.getSimpleName();

    /**
     * Kept as an Activity because GameReviewManager, GameComplainDialog and startActivity all take
     * one.
     */
    private Activity activity;

    private TextView reviewTV;
    private Button reviewBtn;
    private Button complainBtn;
    private ImageView dialogClose;

    private DialogParams dialogParams;

    public GameReviewDialog(Activity context, DialogParams params)
    {
        super(context);
        this.activity = context;
        this.dialogParams = params;
        // Outside touches cannot close the prompt, so it closes through the buttons or icon, which
        // run onClick's tracking.
        this.setCanceledOnTouchOutside(false);
        // initView reads dialogParams, so the params must be stored before this call and must not
        // be null.
        initView();
    }

    private void initView()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout and view ids are looked up by name at runtime, so renaming them in resources
        // breaks this lookup.
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(getContext(), "g1_sdk_review_layout"),null);
        reviewBtn = (Button)rootView.findViewById(ResourceUtils.getResourceId(getContext(), "btn_app_review"));
        reviewTV = (TextView)rootView.findViewById(ResourceUtils.getResourceId(getContext(), "tv_review_text"));
        complainBtn = (Button)rootView.findViewById(ResourceUtils.getResourceId(getContext(), "btn_app_complain"));
        dialogClose = (ImageView)rootView.findViewById(ResourceUtils.getResourceId(getContext(), "review_close"));

        // getShowInfo() must be non-null here, because the texts are set while the constructor is
        // still running.
        reviewTV.setText(dialogParams.getShowInfo().getHow_to_evaluate());
        reviewBtn.setText(dialogParams.getShowInfo().getEncourage());
        reviewBtn.setOnClickListener(this);
        complainBtn.setText(dialogParams.getShowInfo().getNeed_bad());
        complainBtn.setOnClickListener(this);
        dialogClose.setOnClickListener(this);
        this.setContentView(rootView);
    }

    @Override
    public void show()
    {
        // The event is logged and the showing is reported before super.show(), so both happen even
        // if the window later fails to appear.
        trackEvent("display");
        GameReviewManager.getInstance().reportReviewDialogShow(activity,dialogParams.getEventName(),dialogParams.getEventValue());
        super.show();
    }

    @Override
    public void onClick(View view)
    {
        // Every click is recorded first, whichever view was tapped.
        RiverDataMonitor.getInstance().trackViewClick(this, view);
        if (view.equals(reviewBtn))
        {
            // Going to the store clears the local config, as closing does; the complain path
            // leaves it in place.
            GameReviewManager.getInstance().removeLocalConfig(activity);
            trackEvent("store");
            startMarketDetail(activity);
        }else if (view.equals(complainBtn))
        {
            String badType = dialogParams.getContent().getBadType();
            // Only the exact string "1" opens the in-app complaint dialog; any other value, null
            // included, takes the URL path.
            if ("1".equals(badType))
            {
                trackEvent("complain");
                GameComplainDialog complainDialog = new GameComplainDialog(activity,dialogParams);
                complainDialog.show();
            }else
            {
                String url = dialogParams.getContent().getBadUrl();
                GameReviewManager.ReviewDialogListener reviewDialogListener =  GameReviewManager.getInstance().getReviewDialogListener();
                // With no listener or an empty URL nothing opens, but the dialog below is still
                // dismissed.
                if(null != reviewDialogListener && StringUtils.isNotEmpty(url)){
                    reviewDialogListener.openBrowserWithSession(activity, url);
                }
            }
        }else if (view.equals(dialogClose))
        {
            trackEvent("close");
            GameReviewManager.getInstance().removeLocalConfig(activity);
        }
        // The review dialog closes even after opening GameComplainDialog, which is shown as a
        // separate dialog.
        this.dismiss();
    }

    private void trackEvent(String buttonName)
    {
        // Each event carries the button name plus the eventName and eventValue from the params,
        // logged under "custom_sdk_ui" / "score_dialog".
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("button",buttonName);
        data.put("eventName",dialogParams.getEventName());
        data.put("eventValue",dialogParams.getEventValue());
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui","score_dialog",data);
    }

    private void startMarketDetail(Activity activity)
    {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // For a package named com.example.game this builds .../details?id=com.example.game.
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="+getContext().getPackageName());
            intent.setData(uri);
            // 检查是否有能接受该 Intent 的应用
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                // If no app can take the intent nothing starts, and the user gets no message;
                // exceptions are only logged.
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG,"startMarketDetail error！！！");
        }
    }
}
