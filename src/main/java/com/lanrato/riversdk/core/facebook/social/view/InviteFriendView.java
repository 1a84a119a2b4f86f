/*
 * Shows the player's invitable friends in a grid with a checkbox each, and collects the tokens of
 * the checked ones for an invite callback. The constructor copies the given friends into its own
 * list, which the adapter shares, and then builds the views. Checkbox clicks add or remove a token
 * and mark the adapter position, while the select-all toggle rebuilds the token list from the
 * first fifty friends. The invite button hands the token list to the listener; update then drops
 * invited friends by token and resets all selection.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.facebook.social.adapter.SelectableListAdapter;
import com.lanrato.riversdk.core.facebook.social.adapter.ViewHolder;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.util.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <pre>
 * 选择邀请的朋友.
 * </pre>
 */
public class InviteFriendView extends BaseView {

    Activity mActivity;

    //邀请点击监听
    private InviteListener mListener;

    /**
     * Shared by reference with the adapter, so it is only cleared and refilled, never reassigned,
     * which keeps the grid in step.
     */
    private List<Friend> mFriendList = new ArrayList<Friend>();
    /**
     * Tokens of the selected friends, kept in step with the adapter's per-position selection by
     * the checkbox handler and checkedAll.
     */
    private List<String> inviteFriendsToken = new ArrayList<String>();

    private GridView mGvInviteFriList;
    private TextView mTvFriendsEmpty;

    private Button mInviteButton;
    private CheckedTextView mCheckTextView;

    private SelectableListAdapter mAdapter;

    /**
     * Called from the constructor once the fields are set; the adapter is created only once, so a
     * second call reuses it along with its selection state.
     */
    public void initView() {

        // Inflating with this as root attaches the layout to this view, so fView is this view and
        // the later findViewById calls search the same tree.
        View fView = View.inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "i1_sdk_fb_social_invite_friends_layout"),this);

        mGvInviteFriList = (GridView) fView.findViewById(ResourceUtils.getResourceId(mActivity, "gw_invitable_firends"));
        mTvFriendsEmpty = (TextView)fView.findViewById(ResourceUtils.getResourceId(mActivity, "tv_firends_empty"));

        if(null == mAdapter) {
            mAdapter = new SelectableListAdapter(mActivity, mFriendList, ResourceUtils.getLayoutId(mActivity, "i1_sdk_fb_social_friends_item_view")) {
                @Override public void convert(ViewHolder viewHolder, Friend item, int position) {
                    TextView nameTv = (TextView) viewHolder.getView(ResourceUtils.getResourceId(mActivity, "tv_friends_name"));
                    ImageView friendsAvatarIv = (ImageView) viewHolder.getView(ResourceUtils.getResourceId(mActivity, "iv_friends_avtar"));
                    ImageLoader.getInstance(mActivity).displayImage(item.getPicture(),friendsAvatarIv);
                    nameTv.setText(item.getName());
                    int cb_selectorId = ResourceUtils.getResourceId(mActivity, "cb_friends_selector");
                    final CheckBox cb_selector = (CheckBox) viewHolder.getView(cb_selectorId);
                    // Rows are recycled, so each time a row binds, its checked state is restored
                    // from the adapter's per-position selection rather than kept by the checkbox.
                    cb_selector.setChecked(getIsSelected(position));

                    cb_selector.setTag(item);
                    // A keyed tag needs a resource id as its key, which the checkbox id is; the
                    // position travels with the view so the click updates the row the view
                    // currently shows.
                    cb_selector.setTag(cb_selectorId,position); // 给出position可确定点击checkbox后的indicator更新。
                    cb_selector.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            RiverDataMonitor.getInstance().trackViewClick(this,v);
                            Friend friend = (Friend) v.getTag();
                            int index = (Integer)v.getTag(cb_selectorId); // 通过传递position，同步指示器变更。

                            // A CheckBox toggles itself before its click listener runs, so
                            // isChecked already gives the new state.
                            if(cb_selector.isChecked()) {
                                updateInvitableFriendsList(true, friend.getToken());
                                setIsSelected(index, true);
                            } else {
                                updateInvitableFriendsList(false, friend.getToken());
                                setIsSelected(index, false);
                            }
                        }
                    });
                }
            };
        }

        mGvInviteFriList.setAdapter(mAdapter);

        updateEmptyTips();

        mInviteButton = (Button)findViewById(ResourceUtils.getResourceId(mActivity,"btn_social_invite"));
        mCheckTextView = (CheckedTextView)findViewById(ResourceUtils.getResourceId(mActivity, "ctv_select_all"));

        mInviteButton.setOnClickListener(this);
        mCheckTextView.setOnClickListener(this);

    }

    /**
     * A null or empty list shows the empty message in place of the grid.
     */
    private void updateEmptyTips() {
        if(null == mFriendList || 0 == mFriendList.size()) {
            mGvInviteFriList.setVisibility(GONE);
            mTvFriendsEmpty.setVisibility(VISIBLE);
        } else {
            mGvInviteFriList.setVisibility(VISIBLE);
            mTvFriendsEmpty.setVisibility(GONE);
        }
    }

    /**
     * 更新邀请的朋友列表
     */
    final void updateInvitableFriendsList(boolean isSelect,String token) {
        if(isSelect) {
            inviteFriendsToken.add(token);
        } else {
            // List.remove drops only the first matching token.
            inviteFriendsToken.remove(token);
        }
    }

    @Override public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this,v);
        if(v.equals(mInviteButton)) {
            invite();
        } else if(v.equals(mCheckTextView)) {
            checkedAll();
        }
    }

    /**
     * 邀请
     */
    private void invite() {
        // With no selection or no listener, only the toast is shown. The listener receives this
        // view's own list, which checkedAll and update later clear.
        if(null != inviteFriendsToken && inviteFriendsToken.size() > 0 && null != mListener) {
            mListener.onInvite(inviteFriendsToken);
        } else {
            ToastUtil.toastByResName(mActivity, "i1_sdk_fb_social_toast_no_choose_friend");
        }
    }

    /**
     * 全选
     */
    private void checkedAll() {
        // 清空
        inviteFriendsToken.clear();

        // CheckedTextView does not toggle itself on click, so the current state picks the branch
        // and is flipped by hand.
        if(mCheckTextView.isChecked()){
            // 取消勾选
            mCheckTextView.setChecked(false);
            inviteFriendsToken.clear();
            mAdapter.clearAllSelectedState();
        } else {
            // 勾选
            mCheckTextView.setChecked(true);
            // Clears earlier picks so that only the leading friends end up selected.
            mAdapter.clearAllSelectedState();

            // 默认最多50
            int size = mFriendList.size()<50? mFriendList.size():50;

            for(int i = 0; i < size; i++) {
                inviteFriendsToken.add(mFriendList.get(i).getToken());
                mAdapter.setIsSelected(i,true);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新view
     */
    public void update(List<String> invitedTokens) {
        // Each invited token removes every friend carrying it, at a cost of tokens times friends.
        // Removal goes through the iterator so the list can shrink while it is walked, and a token
        // with no match changes nothing.
        for (String token : invitedTokens) {
            Iterator<Friend> iterator = mFriendList.iterator();
            while (iterator.hasNext()){
                if(token.equals(iterator.next().getToken())){
                    iterator.remove();
                }
            }
        }

        // Selections are index-based and would point at other friends after removals, so all of
        // them are reset.
        inviteFriendsToken.clear();
        mAdapter.clearAllSelectedState();
        mCheckTextView.setChecked(false);

        mAdapter.notifyDataSetChanged();
    }
    
    public void updateData(List<Friend> friends) {

        // Null or empty input is ignored, leaving the current friends and the empty tip as they
        // are.
        if(null != friends &&  friends.size() > 0) {
            mFriendList.clear();
            mFriendList.addAll(friends);
            
            updateEmptyTips();

            mAdapter.notifyDataSetChanged();
        }
    }

    public InviteFriendView(Activity activity, List<Friend> friendList, InviteListener inviteListener) {
        super(activity);

        mActivity = activity;
        // The list must be filled before initView so the adapter and the empty tip see the
        // friends.
        mFriendList.clear();
        mFriendList.addAll(friendList);
        mListener = inviteListener;

        initView();
    }

    /**
     * 邀请点击监听
     */
    public interface InviteListener {
        /**
         * Receives the tokens of the chosen friends; invite calls it only when at least one is
         * selected.
         */
        void onInvite(List<String> inviteTokens);
    }
}
