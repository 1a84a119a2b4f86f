/*
 * Builds one social menu entry from a SocialItemParams: icon and text resolved by resource name,
 * plus a selected marker and a red point whose first visibility follows the params. Later,
 * changeDisplayItemView and setRedPointState change the look directly without touching the params,
 * so the two can drift apart.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.facebook.social.model.SocialItemParams;

public class SocialItemView extends FrameLayout{
    private ImageView mIvItemIcon ,mIvItemSelectedIcon,mIvRedPoint;
    private TextView mTvItemName;
    private SocialItemParams mParams;

    public SocialItemView(Context context, SocialItemParams params) {
        super(context);
        // Must be set before initViewElement, which reads it.
        mParams = params;
        initViewElement(context);
    }

    private void initViewElement(Context context) {
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,"i1_sdk_fb_social_item_view"), this);

        mIvItemIcon = (ImageView) findViewById(ResourceUtils.getResourceId(context, "iv_social_item"));
        // Found as a RadioButton, which is a TextView, so setText and setTextColor work on it.
        mTvItemName = (RadioButton) findViewById(ResourceUtils.getResourceId(context, "tv_item_text"));
        mIvItemSelectedIcon = (ImageView) findViewById(ResourceUtils.getResourceId(context, "iv_item_selector"));
        mIvRedPoint = (ImageView)findViewById(ResourceUtils.getResourceId(context,"iv_red_point"));

        mIvItemIcon.setImageResource(ResourceUtils.getDrawableId(context,mParams.getIconName()));
        mTvItemName.setText(ResourceUtils.getString(context,mParams.getTextName()));

        // Uses INVISIBLE rather than GONE so the marker keeps its space and the layout does not
        // shift when selection changes.
        if(mParams.isSelected()) {
            mIvItemSelectedIcon.setVisibility(VISIBLE);
        } else {
            mIvItemSelectedIcon.setVisibility(INVISIBLE);
        }


        //Judge whether display the redPoint
        if(mParams.isShowRedPoint()) {
            mIvRedPoint.setVisibility(VISIBLE);
        } else {
            mIvRedPoint.setVisibility(INVISIBLE);
        }
    }


    /**
     * change display mode of this Item
     * @param isShowAsSelect : show as selected the mode
     */
    public void changeDisplayItemView(boolean isShowAsSelect) {
        // Text color is set only here; until this is called, the color comes from the layout.
        if(isShowAsSelect){
            mTvItemName.setTextColor(getResources().getColor(ResourceUtils.getColorId(getContext(),"i1_sdk_fb_social_item_text_checked")));
            mIvItemSelectedIcon.setVisibility(VISIBLE);
        } else {
            mTvItemName.setTextColor(getResources().getColor(ResourceUtils.getColorId(getContext(),"i1_sdk_fb_social_item_text_normal")));
            mIvItemSelectedIcon.setVisibility(INVISIBLE);
        }
    }

    public void setRedPointState(boolean show){
        // Returns quietly if the red point view was not found in the layout.
        if(mIvRedPoint == null)
            return;
        if(show) {
            mIvRedPoint.setVisibility(VISIBLE);
        } else {
            mIvRedPoint.setVisibility(INVISIBLE);
        }
    }
}
