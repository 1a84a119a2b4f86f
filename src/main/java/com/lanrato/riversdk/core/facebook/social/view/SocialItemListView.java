/*
 * Lists social menu entries and keeps one selected: a tap on an unselected entry selects it,
 * clears the others, and reports its position and id to the callback. init or update must be
 * called first, since they create the adapter over the given list. That list is kept, not copied,
 * so selection flags and hideItem removals act on the caller's list. Red points are hidden by
 * finding the view tagged with the target id.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.facebook.social.adapter.SocialItemListAdapter;
import com.lanrato.riversdk.core.facebook.social.model.SocialItemParams;

import java.util.ArrayList;
import java.util.List;

public class SocialItemListView extends ListView implements AdapterView.OnItemClickListener {
    public static final String TAG = "SocialItemListView";
    private List<SocialItemParams> mViewParamsList = new ArrayList<>();
    private SocialItemListAdapter mAdapter;
    private ItemClickCallback mOnItemClickCallback;

    public SocialItemListView(Context context) {
        super(context);
    }

    public SocialItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void init (List<SocialItemParams> viewParamsList) {
        mViewParamsList = viewParamsList;
        mAdapter = new SocialItemListAdapter(getContext(),mViewParamsList);
        this.setAdapter(mAdapter);
        this.setOnItemClickListener(this);
    }

    public void setOnItemClickCallback(ItemClickCallback callback) {
        mOnItemClickCallback = callback;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Taps on a selected entry, on an out-of-range position, or with no callback set do
        // nothing, not even a selection change.
        if(mViewParamsList != null && mViewParamsList.size() > position && mOnItemClickCallback != null) {
            SocialItemParams itemParams = mViewParamsList.get(position);
            if(!itemParams.isSelected()) {
                selectItem(itemParams.getId());
                mOnItemClickCallback.onItemClick(position,itemParams.getId());
            }

        }
    }


    /**
     * Searches this view's hierarchy for a view tagged with targetId; an empty id, no match or a
     * non-ViewGroup match does nothing.
     */
    public void setRedPointState(String targetId){
        if(StringUtils.isNotEmpty(targetId)){
            View targetView = findViewWithTag(targetId);
            if(targetView instanceof ViewGroup){//找到对应tag = targetId 的ViewGroup 如 LinearLayout
                ImageView redPoint = (ImageView)targetView.findViewById(ResourceUtils.getResourceId(getContext(),"iv_red_point"));
                redPoint.setVisibility(INVISIBLE);
            }
        }
    }

    public void selectItem(String id) {
        // Compares with id.equals, so id must not be null; every entry's flag is rewritten before
        // the adapter redraws.
        for(int i = 0; i < mViewParamsList.size(); i++) {
            SocialItemParams itemParams = mViewParamsList.get(i);
                if(id.equals(itemParams.getId())) {
                    itemParams.setSelected(true);
                } else {
                    itemParams.setSelected(false);
                }
        }

        //update data
        mAdapter.notifyDataSetChanged();
    }

    public void update(List<SocialItemParams> viewParamsList) {
        // Replaces the adapter instead of notifying it, and registers no click listener, so taps
        // are handled only if init ran before.
        mViewParamsList = viewParamsList;
        mAdapter = new SocialItemListAdapter(getContext(),mViewParamsList);
        this.setAdapter(mAdapter);//通知数据改变
    }

    /**
     * Hide the View that Item presented corresponding to current Id.
     */
    public void hideItem(String id){
        // Removes only the first entry with that id and breaks right after, so the loop never
        // continues over the changed list.
        if(StringUtils.isNotEmpty(id)){
            for(SocialItemParams itemParams: mViewParamsList){
                if(id.equals(itemParams.getId())){
                    mViewParamsList.remove(itemParams);
                    mAdapter.notifyDataSetChanged();//Notify the data changed.
                    break;
                }
            }
        }
    }

    public interface ItemClickCallback {
        void onItemClick(int position, String id);
    }
}
