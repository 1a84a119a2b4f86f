/*
 * Shows the complaint dialog of the review flow: a text field with a character counter, and
 * selectable tags taken from the config's badWord list. Tapping a tag toggles it, appends or
 * removes its text in the field, and records or drops it in tagsRecorder by position. Submitting
 * non-empty text sends a tracking event, posts the text and tags to the complaint endpoint, shows
 * a thank-you dialog and clears the review config through GameReviewManager; closing also clears
 * it. Empty text only reports text_empty and shows a prompt, leaving this dialog open.
 */
package com.lanrato.riversdk.core.review.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.TypedCallback;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.review.ReportConstantName;
import com.lanrato.riversdk.core.view.BaseDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 投诉弹框，输入内容反馈
 */
public class GameComplainDialog extends BaseDialog implements TextWatcher, View.OnClickListener,TagView.OnTagClickListener {

    public static final String TAG = GameComplainDialog.class.getSimpleName();
    /**
     * Used as the denominator of the counter and as the length at which its digits turn red.
     */
    private static final int MAX_NUM = 200;
    private EditText complainContent;
    private TextView limitView;
    private TextView complainHeadView;
    private Button complainBtn;
    private ImageView imageClose;
    private TagContainerLayout customTagsLayout;
    private DialogParams dialogParams;
    private Activity activity;
    /**
     * Selected tags keyed by their position; HashMap iteration is unordered, so the tag and
     * badWord strings built on submit list entries in no fixed order.
     */
    private Map<Integer, String> tagsRecorder=new HashMap<Integer,String>();

    public GameComplainDialog(Activity context, DialogParams params) {
        super(context);
        activity = context;
        // Touches outside don't dismiss; the close image and a non-empty submit call dismiss.
        setCanceledOnTouchOutside(false);
        this.dialogParams = params;
        initView();
    }

    private void initView() {

        // Views are found by resource name through ResourceUtils, so the layout must contain these
        // ids.
        View rootView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "g1_sdk_complain_layout"), null);

        complainBtn = (Button) rootView.findViewById(ResourceUtils.getResourceId(getContext(), "btn_submit_complain"));
        imageClose = (ImageView) rootView.findViewById(ResourceUtils.getResourceId(getContext(), "review_close"));
        complainContent = (EditText) rootView.findViewById(ResourceUtils.getResourceId(getContext(), "et_complain_content"));
        limitView = (TextView) rootView.findViewById(ResourceUtils.getResourceId(getContext(), "limit_num_view"));
        complainHeadView = (TextView) rootView.findViewById(ResourceUtils.getResourceId(getContext(), "tv_complain_text"));

        customTagsLayout = (TagContainerLayout) rootView.findViewById(ResourceUtils.getResourceId(getContext(), "complain_tag_group"));

        // Hint, button label and header text come from showInfo when it exists.
        if(dialogParams != null && dialogParams.getShowInfo() != null ){
            complainContent.setHint(dialogParams.getShowInfo().getInput_suggest());
            complainContent.setHintTextColor(getContext().getResources().getColor(ResourceUtils.getColorId(getContext(),"C999999")));
            complainBtn.setText(dialogParams.getShowInfo().getSubmit());
            complainHeadView.setText(dialogParams.getShowInfo().getSuggest_grow());
        }

        List<String> tagsList = dialogParams.getContent().getBadWord();
        //初始化 custom_tags_layout
        if(tagsList != null) {
            customTagsLayout.setTags(tagsList);
        }

        //设置标签点击事件监听器
        customTagsLayout.setOnTagClickListener(this);

        complainContent.addTextChangedListener(this);
        complainBtn.setOnClickListener(this);
        imageClose.setOnClickListener(this);

        setContentView(rootView);
    }

    @Override
    public void show() {
        // The display event is tracked before the dialog is shown, once per show() call.
        trackEvent(ReportConstantName.DISPLAY);

        super.show();
    }

    @Override
    public void onClick(View view) {
        // Every click goes to the monitor first, whichever view was clicked.
        RiverDataMonitor.getInstance().trackViewClick(this, view);

        if (view.equals(complainBtn)) {

            String complainContentByInput = complainContent.getText().toString();

            // Only a zero-length string counts as empty, so whitespace-only text is submitted. In
            // the empty case this dialog stays open behind the prompt.
            if (TextUtils.isEmpty(complainContentByInput)) {
                //当前输入的内容为空
                String message_input_empty = dialogParams.getShowInfo().getNot_yet();
                // 上报输入为空

                trackEvent(ReportConstantName.TEXT_EMPTY);

                GameReviewEmptyDialog dialog = new GameReviewEmptyDialog(activity, message_input_empty);
                dialog.show();

            } else {

                String message_input = dialogParams.getShowInfo().getThanks();

                Map<String,Object> trackMap = new HashMap<String,Object>();
                trackMap.put("button",ReportConstantName.SUBMIT);
                trackMap.put("msg",complainContentByInput);

                //上报输入的数据
                Iterator<Map.Entry<Integer, String>> iterator = tagsRecorder.entrySet().iterator();
                StringBuilder tags_txt = new StringBuilder();
                StringBuilder tags_num = new StringBuilder();
                // Each entry is followed by ';'. Positions 0 and 3 with texts "Lag" and "Ads" give
                // tag "0;3;" and badWord "Lag;Ads;", in whatever order the map yields; no
                // selection gives empty strings.
                while (iterator.hasNext()){
                    Map.Entry<Integer, String> entry = iterator.next();
                    tags_num.append(entry.getKey()+";");
                    tags_txt.append(entry.getValue()+";");
                }
                trackMap.put("tag",tags_num.toString());
                trackMap.put("badWord",tags_txt.toString());

                // 埋点上报
                trackEvent(trackMap);

                //感谢用户反馈
                GameReviewResultDialog dialog = new GameReviewResultDialog(activity,message_input);
                dialog.show();

                // The response is only logged; the config is cleared next whatever the outcome.
                reportComplainData(activity,complainContentByInput,tags_num.toString(),tags_txt.toString());

                //禁止该事件后续继续显示
                GameReviewManager.getInstance().removeLocalConfig(activity);

                dismiss();
            }

        } else if(view.equals(imageClose)) {
            // 上报用户点击X(取消)按钮
            trackEvent(ReportConstantName.CLOSE);



            //关闭反馈内容输入弹框后，禁止该事件后续继续显示
            GameReviewManager.getInstance().removeLocalConfig(activity);

            // Like submit, closing resets the manager's cached config, show flag and stored config
            // before dismissing; the event record written when the review dialog opened stays.
            dismiss();
        }
    }

    /**
     * Posts the complaint: its text and the chosen tags (positions and texts, as tracked above).
     */
    private void reportComplainData(Context context,String content,String tags,String badWords) {
        Bundle bundle = new Bundle();
        // The Bundle follows the other review requests: userId gets the login account and
        // loginAccount the user token, and the response is only logged.
        bundle.putString("userId",UserInformation.getInstance().getLoginAccount());
        bundle.putString("gameId",SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID"));
        bundle.putString("devicePlate","android");
        bundle.putString("loginAccount",UserInformation.getInstance().getUserToken());
        bundle.putString("msg",content);
        bundle.putString("tag",tags);
        bundle.putString("badWord",badWords);

        NetRequestManager.getInstance().postRequest(context.getApplicationContext(), ApiPaths.url(ApiPaths.REVIEW_COMPLAIN), new RequestEntity(bundle), false, new TypedCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "reportComplainData callbackSuccess result:" + StringUtils.toString(result));
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "reportComplainData error :" + msg);
            }
        });
    }



    /**
     * Only afterTextChanged does work; the other two TextWatcher callbacks are empty.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        //文字变化监听器
        LogHelper.i(TAG,editable.toString());
        // The counter reads "length/200", and digitCount, the number of digits of the length, sets how
        // many leading characters get changeColor. Examples: 45 colours "45" black, 0 colours "0"
        // with colour value 0, and 200 or more colours the digits red. Input is not cut off here.
        int length = editable.length();
        StringBuilder stringBuilder = new StringBuilder();
        String lengthText = stringBuilder.append(length).append("/").append(MAX_NUM).toString();
        int digitCount = String.valueOf(length).length();
        int changeColor = 0;
        if (length >= MAX_NUM) {
            changeColor = Color.RED;
        }else if (editable.length() > 0) {
            changeColor = Color.BLACK;
        }
        SpannableString spanString = new SpannableString(lengthText);
        ForegroundColorSpan span = new ForegroundColorSpan(changeColor);
        spanString.setSpan(span, 0, digitCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        limitView.setText(spanString);
    }

    @Override
    public void onTagClick(int position, String text) {
        LogHelper.i(TAG,"onTagClick:position"+position + " -text:"+text);

        //点击的标签添加对应的值到内容
        customTagsLayout.toggleSelectTagView(position);

        try {
            TagView tagView = customTagsLayout.getTagView(position);
            Editable content = complainContent.getText();
            // Example: with "too slow" in the field, selecting tag "Crash" gives "too slowCrash",
            // since no separator is added; deselecting it finds the last "Crash" and restores "too
            // slow".
            StringBuilder stringBuilder = new StringBuilder(content);
            // The selection state is read after the toggle. When it is deselected, the last
            // occurrence of the tag text (the one the tap appended) is removed.
            if(tagView.getIsViewSelected()) {
                stringBuilder.append(text);
                //把点击对应的标签唯一描述，记录到tagsRecorder中(position)
                tagsRecorder.put(position,text);
            }else {
                LogHelper.i(TAG,"tagText:"+text);

                //移除标签输入
                int tagStart = stringBuilder.lastIndexOf(text);
                // If the user has already edited the tag text away, lastIndexOf gives -1 and
                // nothing is deleted, but the position still leaves tagsRecorder.
                if (tagStart >= 0) stringBuilder.delete(tagStart, tagStart + text.length());
                //移除对应的tag
                tagsRecorder.remove(position);

            }
            // setText triggers afterTextChanged, so the counter updates; setSelection puts the
            // cursor at the end, after the new text.
            complainContent.setText(stringBuilder);
            complainContent.setSelection(stringBuilder.length());
        }catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Long clicks, drags and cross clicks on tags are ignored.
     */
    @Override
    public void onTagLongClick(int position, String text) {

    }


    @Override
    public void onSelectedTagDrag(int position, String text) {

    }

    @Override
    public void onTagCrossClick(int position) {

    }


    /**
     * Sends a tracking event with the button value plus the event name and threshold stored in
     * dialogParams.
     */
    private void trackEvent(String button) {
        Map<String,Object> trackMap = new HashMap<String,Object>();
        trackMap.put("button",button);
        trackMap.put("eventName",dialogParams.getEventName());
        trackMap.put("eventValue",dialogParams.getEventValue());
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "complain_dialog", trackMap);
    }

    /**
     * Adds the same event fields to the caller's map, changing it in place, and sends it under the
     * same category and name.
     */
    private void trackEvent(Map<String,Object> trackMap) {
        trackMap.put("eventName",dialogParams.getEventName());
        trackMap.put("eventValue",dialogParams.getEventValue());
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "complain_dialog", trackMap);
    }
}
