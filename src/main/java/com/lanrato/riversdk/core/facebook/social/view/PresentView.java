/*
 * Shows the player's in-game friends in a grid, each with a gift-state icon, plus a daily receive
 * progress bar and receive and present buttons. The constructor copies the friend list and builds
 * the views; updateData and setProgress later refresh the counts and the list. The remaining
 * receive and send counts stored by setProgress set the button backgrounds. On click, they also
 * decide whether ids are gathered and passed to the PresentListener, and how many. A click when
 * the count is zero shows a toast instead.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.facebook.social.adapter.SelectableListAdapter;
import com.lanrato.riversdk.core.facebook.social.adapter.ViewHolder;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.util.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PresentView extends BaseView{

    private Context mContext;

    /**
     * Views
     */
    private GridView mGvFriends;
    /**
     * The adapter is built over mInGameFriendsList; updateData refreshes it by changing that list
     * in place and calling notifyDataSetChanged.
     */
    private SelectableListAdapter mAdapter;
    private Button mReceiveBtn,mPresentBtn;
    private TextView mTvReceiveProgress;
    private ProgressBar mPbReceiveProgress;
    private TextView mTvFriendsEmpty;


    /**
     * Data
     */
    private List<Friend> mInGameFriendsList = new ArrayList<>();
    /**
     * Fixed at 10 here and used as the total in setProgress, so the bar shows gifts already
     * received: with 3 remaining it is set to 7 and the text reads "7/10".
     */
    private int mMaxReceive = 10;//max number of receive gift every day
    /**
     * Set only through setProgress; zero disables the matching action in judgeStatus and also caps
     * how many ids getFriendListFromStatus gathers.
     */
    private int mResidueReceive = 0;//residue number of receive gift today
    private int mResidueSend = 0;//residue number of send gift today

    private PresentListener mListener;

    /**
     * Gets the ids from getFbId picked by getFriendListFromStatus, called only when the matching
     * remaining count is not zero.
     */
    public interface PresentListener {
        void onReceive(List<String> userIds);
        void onPresent(List<String> userIds);
    }

    /**
     * friendList must not be null, since addAll on it would throw; its elements are copied into
     * mInGameFriendsList.
     */
    public PresentView(Context context, List<Friend> friendList, PresentListener listener) {
        super(context);
        this.mContext = context;

        mInGameFriendsList.clear();
        mInGameFriendsList.addAll(friendList);//用户的好友列表

        this.mListener = listener;
        // Runs after the list and listener are set, so the adapter is built over the initial
        // friends.
        initView();

    }

    private void initView() {
        // Inflates with this view as root, so the findViewById calls on this below find the
        // buttons and progress views.
        View presentView = inflate(mContext, ResourceUtils.getLayoutId(mContext,"i1_sdk_fb_social_present_friends_layout"), this);

        mGvFriends = (GridView) presentView.findViewById(ResourceUtils.getResourceId(mContext,"gv_sendable_firends"));
        mTvFriendsEmpty = (TextView) presentView.findViewById(ResourceUtils.getResourceId(mContext,"tv_firends_empty"));
        if (null == mAdapter) {
            mAdapter = new SelectableListAdapter(mContext, mInGameFriendsList, ResourceUtils.getLayoutId(mContext,"i1_sdk_fb_social_friends_item_view")) {

                // Binds one grid cell: name, picture loaded through ImageLoader, and a state icon
                // chosen by setFriendViewFromState in place of the checkbox.
                @Override
                public void convert(ViewHolder holder, Friend facebookFriend, int position) {
                    ((TextView) holder.getView(ResourceUtils.getResourceId(context,"tv_friends_name"))).setText(facebookFriend.getName());
                    ImageView userIcon = (ImageView) holder.getView(ResourceUtils.getResourceId(context,"iv_friends_avtar"));
                    ImageLoader.getInstance(context).displayImage(facebookFriend.getPicture(), userIcon);
                    // hiden checkbox, and display the state icon image
                    final CheckBox checkBox = (CheckBox) holder.getView(ResourceUtils.getResourceId(context,"cb_friends_selector"));
                    // Friends are not picked by hand here; recipients come from their state in
                    // getFriendListFromStatus.
                    checkBox.setVisibility(View.GONE);
                    ImageView stateView = ((ImageView) holder.getView(ResourceUtils.getResourceId(context,"iv_friends_state")));
                    stateView.setVisibility(View.VISIBLE);
                    setFriendViewFromState(facebookFriend.getState(), stateView);
                }
            };
        }
        mGvFriends.setAdapter(mAdapter);
        // Must run after mGvFriends and mTvFriendsEmpty are found, since it toggles both.
        updateEmptyTips();

        mPresentBtn = (Button)findViewById(ResourceUtils.getResourceId(mContext,"btn_social_present_gift"));
        mReceiveBtn = (Button)findViewById(ResourceUtils.getResourceId(mContext,"btn_social_receive_gift"));
        mPresentBtn.setOnClickListener(this);
        mReceiveBtn.setOnClickListener(this);

        mPbReceiveProgress = (ProgressBar) findViewById(ResourceUtils.getResourceId(mContext,"pb_receive_progress"));
        mTvReceiveProgress = (TextView) findViewById(ResourceUtils.getResourceId(mContext,"tv_receive_progress"));
        // The stored counts are still 0 at this point, so both buttons start with the disabled
        // background until setProgress or updateData supplies counts.
        setProgress(mResidueReceive, mResidueSend);
    }

    /**
     * mInGameFriendsList is never reassigned, so in practice only the size check decides between
     * the grid and the empty tip.
     */
    private void updateEmptyTips() {
        if (mInGameFriendsList == null || mInGameFriendsList.size() == 0) {
            mGvFriends.setVisibility(View.GONE);
            mTvFriendsEmpty.setVisibility(View.VISIBLE);
        } else {
            mGvFriends.setVisibility(View.VISIBLE);
            mTvFriendsEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Counts are always applied, but the friends are replaced only by a non-empty list; null or
     * empty keeps the current friends on screen.
     */
    public void updateData(int residueReceive, int residueSend, List<Friend> friendsList) {
        setProgress(residueReceive,residueSend);
        if(friendsList != null && friendsList.size() > 0) {
            mInGameFriendsList.clear();
            mInGameFriendsList.addAll(friendsList);
            updateEmptyTips();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * set tag icon image
     */
    private void setFriendViewFromState(int friendState, ImageView imageViewFromState) {
        if(imageViewFromState == null)
            return;

        // A friend who can both receive and send shows the receivable icon; any state not listed
        // gets the invalid icon.
        switch (friendState) {
            case Friend.STATE_RECEIVABLE:
            case Friend.STATE_RECEIVABLE_SENDABLE:
                imageViewFromState.setImageResource(ResourceUtils.getDrawableId(mContext,"i1_sdk_fb_social_gift_receivable"));
                break;
            case Friend.STATE_SENDABLE:
                imageViewFromState.setImageResource(ResourceUtils.getDrawableId(mContext,"i1_sdk_fb_social_gift_sendable"));
                break;
            default:
                imageViewFromState.setImageResource(ResourceUtils.getDrawableId(mContext,"i1_sdk_fb_social_gift_invaild"));
                break;
        }
    }

    public void setProgress(int residueReceive, int residueSend) {
        this.mResidueReceive = residueReceive;
        this.mResidueSend = residueSend;
        // The counts above are stored even when the progress views are not found, so click
        // handling still sees them.
        if(mPbReceiveProgress == null || mTvReceiveProgress == null)
            return;
        mPbReceiveProgress.setProgress(mMaxReceive - this.mResidueReceive);
        String progress = (mMaxReceive - this.mResidueReceive) +"/" + mMaxReceive;
        mTvReceiveProgress.setText(progress);
        // judgeStatus(0) checks the receive count and judgeStatus(1) the send count; only the
        // background changes, and the buttons stay clickable.
        setButtonStatus(judgeStatus(0),mReceiveBtn);//推断当前赠送和接收按钮的状况
        setButtonStatus(judgeStatus(1),mPresentBtn);
    }

    /**
     * 设置当前按钮的状态
     */
    private void setButtonStatus(boolean enable,Button button) {
        if(button == null)
            return;
        if(enable) {
            button.setBackgroundResource(ResourceUtils.getDrawableId(mContext,"i1_sdk_fb_social_btn"));//设置当前按钮enabled的背景
        }else {
            button.setBackgroundResource(ResourceUtils.getDrawableId(mContext,"i1_sdk_fb_social_btn_disable"));//设置当前按钮disable的背景
        }
    }


    /**
     * judge send or receive button need be enable or disable
     * action: 0 receive, 1 present
     */
    private boolean judgeStatus(int action) {
        // Any non-zero count, negative included, is treated as enabled.
        int residueNo = mResidueReceive;
        if(action == 1) {
            residueNo = mResidueSend;
        }
        return residueNo != 0;
    }

    @Override
    public void onClick(View v){
        // Every click is reported to the monitor before it is dispatched.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if(v.equals(mReceiveBtn)) {//receive button
            receive();
        }else if(v.equals(mPresentBtn)) {
            present();
        }
        return;
    }

    private void receive() {
        // The ids passed may be an empty list when no friend is in a receivable state, even though
        // the count is not zero.
        if(judgeStatus(0)) {//if current have can receive
            if(mListener != null) {
                mListener.onReceive(getFriendListFromStatus(0));
            }
        } else {
            ToastUtil.toastByResName(mContext,"i1_sdk_fb_social_toast_no_receive_gift");// there is no gift to receive
        }
    }

    private void present() {
        if(judgeStatus(1)) {//if have can send
            if(mListener != null) {
                mListener.onPresent(getFriendListFromStatus(1));
            }
        } else {
            ToastUtil.toastByResName(mContext,"i1_sdk_fb_social_toast_no_send_gift");// you have no user to send gift
        }
    }

    /**
     * get the user ids from current friend list judge by the state
     * action: 0 receive, 1 present
     */
    private List<String> getFriendListFromStatus(int action) {
        // Walks friends in list order and collects ids whose state fits the action until residueNo
        // is reached. With mResidueSend 2 and states SENDABLE, RECEIVABLE, RECEIVABLE_SENDABLE,
        // SENDABLE, presenting returns the first and third ids.
        List<String> friendsList = new ArrayList<>();
        int friendSize = mInGameFriendsList.size();
        int residueNo = mResidueReceive;
        if(action == 1) {
            residueNo = mResidueSend;
        }
        if(friendSize == 0)
            return friendsList;
        for(int i = 0; i < friendSize; i++) {
            Friend friend = mInGameFriendsList.get(i);
			// The check comes before adding, so the result never exceeds residueNo; a count of 0
			// or less returns an empty list.
			if(friendsList.size() >= residueNo) {//if userIds size is large than or equal residueNo,break;
                break;
            }
			int friendState = friend.getState();
			if(action == 1) { //present
                if((Friend.STATE_SENDABLE == friendState) || (Friend.STATE_RECEIVABLE_SENDABLE == friendState)) {
                    friendsList.add(friend.getFbId());
                }
            } else {//receive
                if((Friend.STATE_RECEIVABLE == friendState) || (Friend.STATE_RECEIVABLE_SENDABLE == friendState)) {
                    friendsList.add(friend.getFbId());
                }
            }
        }//end for
        return friendsList;
    }
}
