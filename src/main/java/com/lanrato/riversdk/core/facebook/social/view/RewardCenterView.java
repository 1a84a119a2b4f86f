/*
 * Shows a grid of reward tiers, each with name, reward text and reached or received marks. It also
 * drives a dot progress bar of accepted invites against tier targets. The constructor copies the
 * reward list, derives a list of target counts from it, then builds the grid. updateData repeats
 * the copy and derivation for a new list. The dot bar is filled only when setProgress is called,
 * from the construction-time accept count and the current targets.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.facebook.social.adapter.BaseViewHolderAdapter;
import com.lanrato.riversdk.core.facebook.social.adapter.ViewHolder;
import com.lanrato.riversdk.core.facebook.social.model.RewardItem;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.ArrayList;
import java.util.List;

public class RewardCenterView extends BaseView implements AdapterView.OnItemClickListener {

    private Context mContext;
    private GridView mRewardsView;
    private BaseViewHolderAdapter<RewardItem> mAdapter;
    private View mRewardCenterArea;

    /**
     * Set only in the constructor; updateData leaves it unchanged, so setProgress always shows the
     * count given at construction.
     */
    private int mAcceptNum = 0;//the number of accept invite number

    /**
     * Parallel to mRewardList: each entry is that item's target count as a Double, in the same
     * order, for the dot bar.
     */
    private List<Double> mDataList = new ArrayList<>();
    private List<RewardItem> mRewardList = new ArrayList<>();

    /**
     * appRewardList must not be null, since addAll on it would throw.
     */
    public RewardCenterView(Context context, int acceptNumber, List<RewardItem> appRewardList) {
        super(context);
        this.mContext = context;
        this.mAcceptNum = acceptNumber;

        mRewardList.clear();
        mRewardList.addAll(appRewardList);
        // mDataList is built from the constructor list here and from each new list in updateData.
        // It must be filled before setProgress reads it.
        initDoubleList();
        initView();
    }

    /**
     * Rebuilds from scratch, so a second item with target count 5 becomes 5.0 at index 1.
     */
    private void initDoubleList() {
        mDataList.clear();
        for (RewardItem item: mRewardList) {
            mDataList.add(Double.valueOf(item.getTargetCount()));
        }
    }

    private void initView() {
        mRewardCenterArea = View.inflate(mContext,ResourceUtils.getLayoutId(mContext,"i1_sdk_fb_social_rewards_center_layout"),this);
        mRewardsView = (GridView) mRewardCenterArea.findViewById(ResourceUtils.getResourceId(mContext,"gw_rewards"));


        // Built over mRewardList; updateData refreshes it by changing that list in place and
        // notifying.
        mAdapter = new BaseViewHolderAdapter<RewardItem>(mContext, mRewardList, ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_reward_item_view")) {
            @Override
            public void convert(ViewHolder holder, RewardItem item, int position) {
                TextView tvRewardContent = (TextView) holder.getView(ResourceUtils.getResourceId(context,"tv_reward_content"));
                TextView tvTargetContent = (TextView) holder.getView(ResourceUtils.getResourceId(context,"tv_target_content"));
                ImageView ivChecked = (ImageView) holder.getView(ResourceUtils.getResourceId(context,"iv_reward_checked"));
                ImageView ivGot = (ImageView) holder.getView(ResourceUtils.getResourceId(context,"iv_reward_got"));

                // Each whitespace character becomes a line break, so a two-word name shows on two
                // lines.
                tvRewardContent.setText(item.getName().replaceAll("\\s", "\n"));
                tvTargetContent.setText(item.getRewardText().replaceAll("\\s", "\n"));
                // A reached tier shows only the check mark and a received one shows both marks; a
                // state not listed leaves both icons as they were.
                switch (item.getRewardState()) {
                    case RewardItem.RewardState.NOT_REACHED:
                        ivChecked.setVisibility(View.GONE);
                        ivGot.setVisibility(View.GONE);

                        break;
                    case RewardItem.RewardState.REACHED:
                        ivChecked.setVisibility(View.VISIBLE);
                        ivGot.setVisibility(View.GONE);

                        break;
                    case RewardItem.RewardState.RECEIVED:
                        ivChecked.setVisibility(View.VISIBLE);
                        ivGot.setVisibility(View.VISIBLE);

                        break;
                }
            }
        };
        mRewardsView.setAdapter(mAdapter);
        mRewardsView.setOnItemClickListener(this);
    }

    /**
     * update data from new List
     */
    public void updateData(List<RewardItem> rewardList) {
        // Null or empty input leaves the current rewards and targets unchanged.
        if(rewardList != null && rewardList.size() > 0) {
            mRewardList.clear();
            mRewardList.addAll(rewardList);
            initDoubleList();
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setProgress() {
        // Looks the bar up on each call in the inflated layout; calling again after updateData
        // passes the new targets.
        DotProgressBar progressBar = (DotProgressBar) mRewardCenterArea.findViewById(ResourceUtils.getResourceId(mContext,"progressbar_dot"));
        progressBar.setCurrentInvitedNum(mAcceptNum);
        progressBar.setAwardNumList(mDataList);
        // Forces a redraw so the new count and targets appear.
        progressBar.invalidate();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RewardItem item = mRewardList.get(position);
    }

    @Override
    public void onClick(View v){
        // Clicks are only reported to the monitor; nothing else happens.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        return;
    }
}
