/*
 * Lists the player's reward records, one row each showing date, name, reward type and state text.
 * The constructor copies the records into its own list, which the adapter shares, and then builds
 * the list view. updateData refills that list in place and notifies the adapter. Tapping a record
 * of reward type 2 copies its state text to the clipboard and shows a confirmation toast.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.facebook.social.adapter.BaseViewHolderAdapter;
import com.lanrato.riversdk.core.facebook.social.adapter.ViewHolder;
import com.lanrato.riversdk.core.facebook.social.model.RewardRecordItem;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 我的奖励.
 * </pre>
 */
public class MyRewardView extends BaseView {
    private Context mContext;

    /**
     * Shared by reference with the adapter and indexed by the click handler, so it is refilled in
     * place rather than reassigned.
     */
    private List<RewardRecordItem> mRewardRecordItemList = new ArrayList<RewardRecordItem>();

    private ListView mRewardsView;

    private BaseViewHolderAdapter<RewardRecordItem> mAdapter;

    public MyRewardView(Context context, List<RewardRecordItem> rewardRecordList) {
        super(context);
        mContext = context;
        mRewardRecordItemList.clear();
        mRewardRecordItemList.addAll(rewardRecordList);
        initView();
    }

    public void initView() {
        // Inflated with this as root, which attaches the layout's children to this view.
        View rView = View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_rewards_myself_layout"),this);
        mRewardsView = (ListView) rView.findViewById(ResourceUtils.getResourceId(mContext, "lv_my_rewards"));

        mAdapter = new BaseViewHolderAdapter<RewardRecordItem>(mContext, mRewardRecordItemList, ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_myreward_item_view")) {
            @Override public void convert(ViewHolder viewHolder, RewardRecordItem item, int position) {
                ((TextView) viewHolder.getView(ResourceUtils.getResourceId(context, "tv_time"))).setText(item.getDate());
                ((TextView) viewHolder.getView(ResourceUtils.getResourceId(context, "tv_name"))).setText(item.getName());
                ((TextView) viewHolder.getView(ResourceUtils.getResourceId(context, "tv_gottype"))).setText(item.getRewardTypeDisplay());
                ((TextView) viewHolder.getView(ResourceUtils.getResourceId(context, "tv_status"))).setText(item.getStateDisplay());
            }
        };
        mRewardsView.setAdapter(mAdapter);

        // Clicks act only on reward type 2; other types do nothing beyond the default list
        // behaviour.
        mRewardsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

                // No header views are added, so the click position indexes the backing list
                // directly.
                RewardRecordItem item = mRewardRecordItemList.get(pos);
                //如果领取类型是卡密，点击后复制。
                if (item.getRewardType() == 2) {
                    // For this type the state display text is what gets copied, not the reward
                    // name.
                    String copyStr = item.getStateDisplay();
                    ActivityUtils.copyToClipboard(mContext,copyStr);
                    ToastUtil.toastByResName(mContext, "i1_sdk_fb_social_copy_serial_num_success");//此处为复制。
                }
            }
        });

    }

    /**
     * 更新我的奖励列表数据
     */
    public void updateData(List<RewardRecordItem> newDatas) {

        // The list is created at declaration and never reassigned, so this branch always runs; a
        // null newDatas makes addAll throw.
        if(null != mRewardRecordItemList) {
            mRewardRecordItemList.clear();
            mRewardRecordItemList.addAll(newDatas);

            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Clicks are only reported to the monitor; nothing else happens.
     */
    @Override public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this,v);
    }
}
