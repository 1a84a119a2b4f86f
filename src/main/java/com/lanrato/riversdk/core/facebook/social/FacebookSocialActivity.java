/*
 * Runs a Facebook social screen: after a Facebook login through SocialPresenter it shows the
 * user's avatar, name and invite count, like and share buttons, and a side list of items that swap
 * sub-pages (invite, reward center, my rewards, gifts) into one content frame. onCreate binds the
 * views, builds the side list, reads two bundles from the launching intent, then starts a
 * server-time sync and the login in parallel. Login success merges the user data into the shared
 * params bundle and starts three independent server requests for social info, share content and
 * the gift red-point flags. mParamsBundle goes with every server request, and mSocialInfo gates
 * most actions and records each platform's share status. Each share button moves from share, to
 * claim, to claimed through updateShareImageView. The gift page chains a Facebook friend load, a
 * server status query and a merge before the view updates.
 */
package com.lanrato.riversdk.core.facebook.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.facebook.social.request.SocialRequestUtil;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.facebook.social.model.RewardItem;
import com.lanrato.riversdk.core.facebook.social.model.RewardRecordItem;
import com.lanrato.riversdk.core.facebook.social.model.ShareContent;
import com.lanrato.riversdk.core.facebook.social.model.SocialInfo;
import com.lanrato.riversdk.core.facebook.social.model.SocialItemParams;
import com.lanrato.riversdk.core.facebook.social.presenter.SocialPresenter;
import com.lanrato.riversdk.core.facebook.social.view.InviteFriendView;
import com.lanrato.riversdk.core.facebook.social.view.MyRewardView;
import com.lanrato.riversdk.core.facebook.social.view.PresentView;
import com.lanrato.riversdk.core.facebook.social.view.RewardCenterView;
import com.lanrato.riversdk.core.facebook.social.view.SocialItemListView;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.util.imageloader.ImageLoader;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the header and share buttons and as the side list's item
 * callback; each sub-page view is built once on first use and reused when its item is tapped
 * again.
 */
public class FacebookSocialActivity extends BaseActivity implements View.OnClickListener, SocialItemListView.ItemClickCallback {
    public static final String TAG = FacebookSocialActivity.class.getSimpleName();

    /**
     * Intent extra keys: the request bundle configures SocialRequestUtil and SocialPresenter, and
     * the params bundle becomes mParamsBundle.
     */
    public static final String REQUEST_BUNDLE = "REQUEST_BUNDLE";
    public static final String PARAMS_BUNDLE = "PARAMS_BUNDLE";

    // 邀请好友的item
    public static final String INVITE_FRIEND = "INVITE_FRIEND";
    // 奖励中心的item
    public static final String REWARD_CENTER = "REWARD_CENTER";
    // 我的奖励的item
    public static final String MY_REWARD = "MY_REWARD";
    // 送礼物的item
    public static final String PRESENT_GIFT = "PRESENT_GIFT";

    /**
     * Passed to every server request; login results (picture, name) and the server time offset
     * under "difference" are merged into it. The timestamp request is issued before the login data
     * is merged in.
     */
    private Bundle mParamsBundle;
    // 控件

    private ImageView mIvClose;
    private ImageView mIvQuestion;
    private ImageView mIvUserAvatar;
    private ImageView mIvFBLike;
    private TextView mTvUsername;
    private TextView mTvInviteInfo;
    private SocialItemListView mLvSocialItem;
    private ImageView mIvFBShare;
    private ImageView mIvLineShare;
    private FrameLayout mFlContentArea;

    // Socail 初始化信息（server返回）
    private SocialInfo mSocialInfo;
    // Facebook分享的内容（server返回）
    private ShareContent mFBContent;
    // Line分享内容（server返回）
    private ShareContent mLineContent;
    // Line是否已经分享成功
    private boolean mLineShareStatus = false;
    // 每个item的属性信息
    private List<SocialItemParams> mItemViewParams;
    // 是否可以收取好友赠送的礼物
    private int mCanReceive;
    // 是否存在送礼物的功能
    private int mExistFunction;

    private InviteFriendView mInviteView;
    /**
     * Cleared and refilled in place by loadInviteFriend rather than replaced, so the list handed
     * to InviteFriendView at construction stays the same object.
     */
    private List<Friend> mInviteFriendList = new ArrayList<>();

    private RewardCenterView mRewardCenterView;
    /**
     * Cleared and refilled with each reward-list response rather than replaced.
     */
    private List<RewardItem> mRewardItemList = new ArrayList<>();

    private MyRewardView mMyRewardView;
    /**
     * Handed to MyRewardView at construction but never filled here; record data reaches the view
     * only through updateData.
     */
    private List<RewardRecordItem> mRewardRecordItemList = new ArrayList<>();

    private PresentView mPresentView;
    /**
     * Starts as the Facebook friend list, but mergeList replaces its contents with the server's
     * status entries, so after the first status response it holds server entries carrying names
     * and pictures.
     */
    private List<Friend> mPresentFriendList = new ArrayList<>();
    /**
     * Facebook id to friend, rebuilt only when a non-empty Facebook friend list arrives; mergeList
     * falls back to it for entries no longer in mPresentFriendList.
     */
    private HashMap<String, Friend> mPresentFriendMap = new HashMap<>();

    /**
     * The presenter handles the Facebook side (login, friends, invites, sharing, FAQ, finishing),
     * while mRequestUtil handles every call to the game server.
     */
    private SocialPresenter mPresenter;
    private SocialRequestUtil mRequestUtil;
    //与服务器的时间偏差
    private long mDifferenceTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since the lookups there search this content
        // view.
        setContentView(ResourceUtils.getLayoutId(this, "i1_sdk_fb_social_main_activity"));
        initView();
        // initView runs first because the async callbacks started in init write into the bound
        // views.
        init(this);

    }

    private void initView() {
        mIvClose = (ImageView) findViewById(ResourceUtils.getResourceId(this, "iv_close"));
        mIvQuestion = (ImageView) findViewById(ResourceUtils.getResourceId(this, "iv_question"));
        mIvUserAvatar = (ImageView) findViewById(ResourceUtils.getResourceId(this, "iv_user_avtar"));
        mIvFBLike = (ImageView) findViewById(ResourceUtils.getResourceId(this, "iv_fb_like"));
        mTvUsername = (TextView) findViewById(ResourceUtils.getResourceId(this, "tv_username"));
        mTvInviteInfo = (TextView) findViewById(ResourceUtils.getResourceId(this, "tv_invited_info"));
        mLvSocialItem = (SocialItemListView) findViewById(ResourceUtils.getResourceId(this, "lv_social_item"));
        mIvFBShare = (ImageView) findViewById(ResourceUtils.getResourceId(this, "iv_facebook_share"));
        mIvLineShare = (ImageView) findViewById(ResourceUtils.getResourceId(this, "iv_line_share"));
        mFlContentArea = (FrameLayout) findViewById(ResourceUtils.getResourceId(this, "fl_content_area"));
        mIvClose.setOnClickListener(this);
        mIvQuestion.setOnClickListener(this);
        mIvFBLike.setOnClickListener(this);
        mIvFBShare.setOnClickListener(this);
        mIvLineShare.setOnClickListener(this);
        // The side list is built before any data arrives, so its items are tappable while
        // mSocialInfo is still null.
        initSocialListView();

    }

    /**
     * These three items are always present; the gift item is appended later by showPresentItem
     * only when the server reports the feature.
     */
    private void initSocialListView() {
        // 添加模块
        SocialItemParams inviteItemParams = new SocialItemParams(INVITE_FRIEND, "i1_sdk_fb_social_friends_pic", "i1_sdk_fb_social_invite_friend"); // 邀请好友
        SocialItemParams rewardCenterItemParams = new SocialItemParams(REWARD_CENTER, "i1_sdk_fb_social_awards_pic", "i1_sdk_fb_social_reward_center"); // 奖励中心
        SocialItemParams myRewardItemParams = new SocialItemParams(MY_REWARD, "i1_sdk_fb_social_myself_pic", "i1_sdk_fb_social_reward"); // 我的奖励

        mItemViewParams = new ArrayList<>();
        mItemViewParams.add(inviteItemParams);
        mItemViewParams.add(rewardCenterItemParams);
        mItemViewParams.add(myRewardItemParams);

        mLvSocialItem.init(mItemViewParams);
        mLvSocialItem.setOnItemClickCallback(this);
        // The invite content itself is filled only when handleServerInitCallback calls
        // showContentView.
        mLvSocialItem.selectItem(INVITE_FRIEND);
    }


    private void init(final Activity activity) {
        Intent intent = activity.getIntent();
        // The request bundle is not kept in a field; it is used only to construct the request util
        // and the presenter.
        Bundle requestBundle = intent.getBundleExtra(REQUEST_BUNDLE);
        mParamsBundle = intent.getBundleExtra(PARAMS_BUNDLE);
        mRequestUtil = new SocialRequestUtil(requestBundle);

        //同步sever通信
        requestServerGetTimestamp(activity);

        // Facebook登陆授权
        mPresenter = new SocialPresenter(requestBundle);
        // Login and the timestamp request run concurrently. Only login success continues setup,
        // and a failure of either just shows a toast, leaving the screen without data.
        mPresenter.login(this, new RequestCallback<Bundle>() {
            @Override
            public void onSuccess(int code, Bundle bundle) {
                // putAll merges the login results into the shared bundle so that later requests
                // include them; handleInitCallback reads picture and name from it.
                mParamsBundle.putAll(bundle);
                handleInitCallback();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.toastByData(activity, msg);
            }

            @Override
            public void onError(int id, String msg) {
                ToastUtil.toastByData(activity, msg);
            }
        });
    }

    private void requestServerGetTimestamp(final Activity activity) {
        mRequestUtil.getServerTimestamp(activity, mParamsBundle, new RequestCallback<Long>() {
            @Override
            public void onSuccess(int code, Long serverTimestamp) {
                // The offset is in seconds: with a server timestamp of 1000 and a local clock of
                // 995500 ms, the local value is 995 and the stored difference is 5.
                long currentTimestamp = System.currentTimeMillis() / 1000;
                long difference = serverTimestamp - currentTimestamp;
                // 记录服务器的时间戳与本地时间戳之差
                // 用于跟服务器交互时计算有效时间戳
                mDifferenceTime = difference;
                // Also stored in the bundle under "difference" so requests built from it can carry
                // the offset.
                mParamsBundle.putLong("difference", mDifferenceTime);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.toastByData(activity, msg);
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.toastByData(activity, msg);
            }
        });
    }

    /* 异步登录Facebook成功 回调处理 */
    private void handleInitCallback() {
        // 设置Icon
        String picture = mParamsBundle.getString("picture");
        // Avatar and name come from the login data merged in init. The three requests that follow
        // run in parallel and may complete in any order, and the share content fields stay null
        // until their response arrives.
        ImageLoader.getInstance(this).displayImage(picture, mIvUserAvatar);
        // 设置姓名
        mTvUsername.setText(mParamsBundle.getString("name"));
        // (异步）初始化Social信息
        requestServerInit(this);
        // （异步）获取Facebook和Line分享的图片
        requestServerGetShareContent(this);
        // （异步）获取红点状态
        requestRedPointStatus(this);

    }

    /* 初始化 */
    private void requestServerInit(final Activity activity) {
        mRequestUtil.getSocialInfo(activity, mParamsBundle, new RequestCallback<SocialInfo>() {
            @Override
            public void onSuccess(int code, SocialInfo socialInfo) {
                handleServerInitCallback(socialInfo);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.toastByData(activity, msg);
            }

            @Override
            public void onError(int id, String msg) {
                ToastUtil.toastByData(activity, msg);
            }
        });
    }

    /* 服务器初始化 回调处理 */
    private void handleServerInitCallback(SocialInfo socialInfo) {
        // This is the only assignment of mSocialInfo; until it happens the FAQ, like, share and
        // reward-center actions are skipped by their null checks.
        mSocialInfo = socialInfo;
        // 设置邀请信息
        setInviteText(mSocialInfo.getAcceptNum());
        // Restores the button images from the stored statuses; a status other than shared or
        // claimed leaves the default image.
        updateShareImageView("FACEBOOK", mSocialInfo.getFacebookShareStatus());
        updateShareImageView("LINE", mSocialInfo.getLineShareStatus());
        // The invite page is shown only once social info exists, because sending invites needs its
        // title and message.
        showContentView(INVITE_FRIEND);
    }

    /* 设置好友邀请人数信息 */
    private void setInviteText(int count) {
        // The count fills the placeholder in the localized format string and is then highlighted
        // separately.
        String nameText = String.format(ResourceUtils.getString(this, "i1_sdk_fb_social_invite_string"), count);
        String countText = String.valueOf(count);
        //覆盖成你想要的颜色
        SpannableStringBuilder style = new SpannableStringBuilder(nameText);
        // The red span assumes the number starts at character 6 of the formatted text: for count
        // 12, countText is "12" and characters 6 and 7 turn red.
        style.setSpan(new ForegroundColorSpan(Color.RED), 6, 6 + countText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mTvInviteInfo.setText(style);
    }

    /* 从服务器上拿 facebook分享的内容 */
    private void requestServerGetShareContent(final Activity activity) {
        mRequestUtil.getShareContent(activity, mParamsBundle, new RequestCallback<ShareContent[]>() {
            @Override
            public void onSuccess(int code, ShareContent[] shareContents) {
                // Expects at least two entries, Facebook content at index 0 and Line content at
                // index 1.
                mFBContent = shareContents[0];
                mLineContent = shareContents[1];
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.toastByData(activity, msg);
            }

            @Override
            public void onError(int id, String msg) {
                ToastUtil.toastByData(activity, msg);
            }
        });
    }

    /* 获取红点状态 */
    private void requestRedPointStatus(final Activity activity) {
        mRequestUtil.getRedPointStatus(activity, mParamsBundle, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject result) {
                if (result != null) {
                    // Both flags default to 0 when absent; the code treats only 1 as enabled.
                    mCanReceive = result.optInt("can_receive", 0);
                    mExistFunction = result.optInt("exist_function", 0);

                    showPresentItem(mExistFunction, mCanReceive);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.toastByData(activity, msg);
            }


            @Override
            public void onError(int id, String msg) {
                ToastUtil.toastByData(activity, msg);
            }
        });
    }

    /* 显示礼物item */
    private void showPresentItem(int exist, int canReceive) {
        // The gift item appears only for exist == 1, and it carries a red point only when
        // canReceive == 1 as well.
        if (exist == 1) {
            // 添加送礼物模块
            SocialItemParams presentItemParams = new SocialItemParams(PRESENT_GIFT, "i1_sdk_fb_social_present_pic", "i1_sdk_fb_social_present_gift");// 送礼物
            if (canReceive == 1) { // 可以收取好友送的礼物，则显示红点
                presentItemParams.setShowRedPoint(true);
            }
            mItemViewParams.add(presentItemParams);
            // The list is re-sent whole with the gift item appended after the three fixed items.
            mLvSocialItem.update(mItemViewParams);
        }
        // 通知父界面 可以领取好友赠送的礼物
        ResultCallback resultCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.FB_SOCIAL);
        // The host is told canReceive even when the gift feature is absent, but only if an
        // FB_SOCIAL callback has been registered.
        if (resultCallback != null) {
            resultCallback.onResult(canReceive, null);
        }
    }

    /* 切换子页面内容 */
    private void showContentView(String tag) {
        // Tags are compared with equals and unknown tags do nothing. REWARD_CENTER is ignored
        // while mSocialInfo is null, because the reward view needs its accept count.
        if (INVITE_FRIEND.equals(tag)) {
            initInviteView(this);
        } else if (REWARD_CENTER.equals(tag) && mSocialInfo != null) {
            requestServerRewardList(this);
        } else if (MY_REWARD.equals(tag)) {
            initMyRewardView(this);
        } else if (PRESENT_GIFT.equals(tag)) {
            initPresentView(this);
        }
    }

    /* 邀请好友子页面 */
    private void initInviteView(final Activity activity) {
        // The view is created once and then reused; only its data is refreshed on later visits.
        if (mInviteView == null) {
            mInviteView = new InviteFriendView(activity, mInviteFriendList, new InviteFriendView.InviteListener() {
                @Override
                public void onInvite(List<String> currentInviteList) {
                    requestFBInvite(activity, currentInviteList);
                }
            });
            mInviteView.setTag(REWARD_CENTER);
        }
        if (mFlContentArea != null) {
            // The frame is emptied first so only one sub-page is shown, and so a reused view is
            // detached before it is added again.
            mFlContentArea.removeAllViews();
            mFlContentArea.addView(mInviteView);
        }

        // Friends are reloaded on every visit to this page, not only the first.
        loadInviteFriend(activity);
    }

    /* 邀请Facebook好友并显示 */
    private void loadInviteFriend(final Activity activity) {
        mPresenter.getInvitableFriends(activity, new RequestCallback<List<Friend>>() {
            @Override
            public void onSuccess(int code, List<Friend> friends) {
                // A null or empty result keeps the previous list and leaves the view unchanged.
                if (friends != null && friends.size() > 0) {
                    mInviteFriendList.clear();
                    mInviteFriendList.addAll(friends);
                    mInviteView.updateData(friends);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.toastByData(activity, msg);
            }

            @Override
            public void onError(int id, String msg) {
                ToastUtil.toastByData(activity, msg);
            }
        });
    }

    /* 发送facebook邀请请求 */
    private void requestFBInvite(final Activity activity, final List<String> currentInviteList) {
        // Nothing is sent when no friend is selected; the user sees a toast instead.
        if (null == currentInviteList || 0 == currentInviteList.size()) {
            ToastUtil.toastByResName(activity, "i1_sdk_fb_social_toast_no_choose_friend");
            return;
        }
        // Returns silently without social info, since the invite title and message come from it.
        if (mSocialInfo == null)
            return;

        mPresenter.sendRequestWithFriends(activity, mSocialInfo.getInviteTitle(), mSocialInfo.getInviteMessage(), currentInviteList,
                mParamsBundle, new RequestCallback<JSONObject>() {
                    @Override
                    public void onSuccess(int code, JSONObject result) {
                        if (mInviteView != null) {
                            // On success the view is given exactly the ids that were just invited.
                            mInviteView.update(currentInviteList);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtil.toastByData(activity, msg);
                    }

                    @Override
                    public void onError(int id, String msg) {
                        ToastUtil.toastByData(activity, msg);
                    }
                });

    }

    /* 获取奖励详情 */
    private void requestServerRewardList(final Activity activity) {
        mRequestUtil.getRewardList(activity, mParamsBundle, new RequestCallback<List<RewardItem>>() {
            @Override
            public void onSuccess(int code, List<RewardItem> rewards) {
                // The reward page is built only after the list arrives, so a failed request leaves
                // the previous sub-page in the frame.
                initRewardCenter(activity, rewards);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.toastByData(activity, msg);
            }

            @Override
            public void onError(int id, String msg) {
                ToastUtil.toastByData(activity, msg);
            }
        });
    }

    /* 奖励中心 */
    private void initRewardCenter(final Activity activity, List<RewardItem> rewardItemList) {
        // Refilled in place so the list given to RewardCenterView at construction stays current.
        mRewardItemList.clear();
        mRewardItemList.addAll(rewardItemList);
        if (mRewardCenterView == null) {
            // The accept count is passed only at construction; later visits update the items but
            // not the count.
            mRewardCenterView = new RewardCenterView(activity, mSocialInfo.getAcceptNum(), mRewardItemList);
            mRewardCenterView.setTag(REWARD_CENTER);
        } else {
            mRewardCenterView.updateData(mRewardItemList);
        }
        if (mFlContentArea != null) {
            mFlContentArea.removeAllViews();
            mFlContentArea.addView(mRewardCenterView);
        }
        // Progress is set after the view is in the frame, on both first and later visits.
        mRewardCenterView.setProgress();
    }

    /* 我的奖励 */
    private void initMyRewardView(Activity activity) {
        // Created once; later visits reuse the view and only request fresh records.
        if (mMyRewardView == null) {
            mMyRewardView = new MyRewardView(activity, mRewardRecordItemList);
            mMyRewardView.setTag(MY_REWARD);
        }
        if (mFlContentArea != null) {
            mFlContentArea.removeAllViews();
            mFlContentArea.addView(mMyRewardView);
        }
        // Records are requested on every visit after the view is placed, so the previous data
        // shows until the response arrives.
        requestServerRewardRecord(activity);
    }

    /* 获取奖励领奖列表 */
    private void requestServerRewardRecord(final Activity activity) {
        mRequestUtil.getRewardRecord(activity, mParamsBundle, new RequestCallback<List<RewardRecordItem>>() {
            @Override
            public void onSuccess(int code, List<RewardRecordItem> rewards) {
                mMyRewardView.updateData(rewards);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.toastByData(activity, msg);
            }

            @Override
            public void onError(int id, String msg) {
                ToastUtil.toastByData(activity, msg);
            }
        });
    }

    /* 送礼与收礼 */
    private void initPresentView(final Activity activity) {
        // Created once with listeners for both directions; receive and present requests each end
        // by refreshing friend statuses.
        if (mPresentView == null) {
            mPresentView = new PresentView(activity, mPresentFriendList, new PresentView.PresentListener() {
                @Override
                public void onReceive(List<String> currentReceiveList) {
                    requestReceiveGift(activity, currentReceiveList);
                }

                @Override
                public void onPresent(List<String> currentPresentList) {
                    requestPresentGift(activity, currentPresentList);
                }
            });
            mPresentView.setTag(PRESENT_GIFT);
        }
        if (mFlContentArea != null) {
            mFlContentArea.removeAllViews();
            mFlContentArea.addView(mPresentView);
        }
        loadPresentFriends(activity);
    }

    /* 获取Facebook好友并显示 */
    private void loadPresentFriends(final Activity activity) {
        mPresenter.getFriends(activity, new RequestCallback<List<Friend>>() {
            @Override
            public void onSuccess(int code, List<Friend> friendList) {
                // A null or empty friend list stops the chain here, so no status query is sent.
                if (friendList != null && friendList.size() > 0) {
                    mPresentFriendList.clear();
                    mPresentFriendList.addAll(friendList);
                    mPresentFriendMap.clear();
                    for (Friend friend : mPresentFriendList) {
                        // A repeated Facebook id keeps the last friend with that id in the map.
                        mPresentFriendMap.put(friend.getFbId(), friend);
                    }
                    // The status query is sent with the fresh Facebook list, not the merged one.
                    requestFriendStatus(activity, friendList);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.toastByData(activity, msg);
            }

            @Override
            public void onError(int id, String msg) {
                ToastUtil.toastByData(activity, msg);
            }

        });
    }

    /* 向server发送查询好友状态请求 */
    private void requestFriendStatus(final Activity activity, List<Friend> friendList) {
        mRequestUtil.getFriendStatus(activity, friendList, mParamsBundle, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject result) {
                handleFriendStatus(activity, result);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.toastByData(activity, msg);
            }

            @Override
            public void onError(int id, String msg) {
                ToastUtil.toastByData(activity, msg);
            }

        });
    }

    /* 更新送礼物&收礼物子UI */
    private void handleFriendStatus(Activity activity, JSONObject result) {
        try {
            // Missing flags default to 0 before being handed to PresentView.
            int canReceive = result.optInt("can_receive", 0);
            int canSend = result.optInt("can_send", 0);

            // A missing "data" array yields an empty list, which mergeList then writes into
            // mPresentFriendList, emptying it.
            JSONArray jsonArray = result.optJSONArray("data");
            List<Friend> friendList = new ArrayList<>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject throws for a non-object entry; the catch below then skips the
                    // whole update, leaving the view as it was.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Friend friend = new Friend();
                    // Each server entry provides only the friend's id (SENDER) and a state
                    // (COLOR); name and picture are filled in by mergeList.
                    friend.setFbId(jsonObject.optString("SENDER"));
                    friend.setState(jsonObject.optInt("COLOR"));
                    friendList.add(friend);
                }
            }

            // The merge must run before updateData, which reads the merged mPresentFriendList.
            mergeList(activity, friendList);
            mPresentView.updateData(canReceive, canSend, mPresentFriendList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 合并Facebook的好友列表和查询好友状态的列表，得到好友信息 */
    private void mergeList(Activity activity, List<Friend> friendList) {
        // Example: Facebook list [A, B] and server entries [A, C]. A takes name and picture from
        // the list, C is found in neither list nor map and gets the fallback, and the list becomes
        // [A, C]. A later response [B] then finds B in the map.
        for (int i = 0; i < friendList.size(); i++) {
            boolean isInFB = false;
            Friend searchResultFriend = friendList.get(i);
            String searchFriendFBID = searchResultFriend.getFbId();
            for (int j = 0; j < mPresentFriendList.size(); j++) {
                Friend friend = mPresentFriendList.get(j);
                // A linear search per entry, so the cost grows with the product of both list
                // sizes.
                if (searchFriendFBID.equals(friend.getFbId())) {
                    searchResultFriend.setName(friend.getName());
                    searchResultFriend.setPicture(friend.getPicture());
                    isInFB = true;
                    break;
                }
            }
            // The map still holds friends from the last Facebook load even after the list has been
            // replaced by server entries.
            if (!isInFB) {// 如果不在FB列表中，则从Map中拿出来
                if (mPresentFriendMap.containsKey(searchFriendFBID)) {
                    Friend friend = mPresentFriendMap.get(searchFriendFBID);
                    searchResultFriend.setName(friend.getName());
                    searchResultFriend.setPicture(friend.getPicture());
                } else {// 如果找不到，使用本地资源
                    searchResultFriend.setName(
                            ResourceUtils.getString(activity, "i1_sdk_fb_social_unknown_friend"));
                    // The picture becomes a local drawable reference string built from the prefix
                    // and a resource id, instead of a remote URL.
                    searchResultFriend.setPicture("drawable://" + ResourceUtils.getDrawableId(activity, "i1_sdk_fb_social_default_avatar"));
                }
            }
        }
        // Contents are replaced in place, so the list reference given to PresentView stays the
        // same object.
        mPresentFriendList.clear();
        mPresentFriendList.addAll(friendList);
    }

    /* 发送收礼物请求 */
    private void requestReceiveGift(final Activity activity, List<String> currentReceiveList) {
        mRequestUtil.receiveGift(activity, currentReceiveList, mParamsBundle, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject result) {
                // Refreshes statuses using mPresentFriendList, which by now holds the merged
                // server entries rather than the full Facebook list.
                requestFriendStatus(activity, mPresentFriendList);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.toastByData(activity, msg);
            }

            @Override
            public void onError(int id, String msg) {
                ToastUtil.toastByData(activity, msg);
            }

        });
    }

    /* 发送送礼物请求 */
    private void requestPresentGift(final Activity activity, List<String> currentPresentList) {
        mRequestUtil.presentGift(activity, currentPresentList, mParamsBundle, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject result) {
                // The same status refresh as after receiving, sent with the current merged list.
                requestFriendStatus(activity, mPresentFriendList);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.toastByData(activity, msg);
            }

            @Override
            public void onError(int id, String msg) {
                ToastUtil.toastByData(activity, msg);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reporting, so only the first resume after a Line share sends
        // a report; Line reports carry an empty share id.
        if (mLineShareStatus) {
            mLineShareStatus = false;
            // 发送Line分享信息
            requestServerShared(this, "", "LINE");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // The presenter gets its cleanup call only if init has created it.
            mPresenter.onDestroy(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPresenter != null) {
            // Activity results are forwarded unchanged once the presenter exists.
            mPresenter.onActivityResult(this, requestCode, resultCode, data);
        }
    }


    @Override
    public void onClick(View v) {
        // Every click is tracked first, including clicks the branches below ignore.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(mIvClose)) { // 关闭社群界面
            // Closing is delegated to the presenter rather than calling finish here.
            if (mPresenter != null)
                mPresenter.finish(this);
        } else if (v.equals(mIvQuestion)) { // 显示Faq界面
            // The FAQ needs the notice title and message from social info, so it stays closed
            // until that data arrives.
            if (mPresenter != null && mSocialInfo != null) {
                mPresenter.openFaq(this, mSocialInfo.getNoticeTitle(), mSocialInfo.getNoticeMessage());
            }
        } else if (v.equals(mIvFBLike) && mSocialInfo != null) { // 切换到Facebook点赞界面
            fbLike();
        } else if (v.equals(mIvFBShare) && mSocialInfo != null) {  // 切换到Facebook分享界面
            fbShare(this);
        } else if (v.equals(mIvLineShare) && mSocialInfo != null) { // 切换到Line分享界面
            lineShare(this);
        }
    }

    /**
     * 左侧Item点击的监听
     * View切换有Tag做区分
     *
     * @param position 位置索引
     * @param tag      当前View的tag
     */
    @Override
    public void onItemClick(int position, String tag) {
        // Only the tag picks the sub-page; position is not used.
        showContentView(tag);
    }

    /* 去Facebook 粉丝页面点赞 */
    private void fbLike() {
        // 发送Facebook点赞信息
        requestServerLiked(this);
        // The like report is sent before the page opens and is not awaited, so the page opens
        // whether or not the report succeeds.
        WebViewUtil.openUrl(this, mSocialInfo.getFansPage());
    }

    /* 向服务器广播已经对粉丝页面进行点赞 */
    private void requestServerLiked(final Activity activity) {
        mRequestUtil.likePage(activity, mParamsBundle, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject result) {
                // 点赞成功不显示提示
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.toastByData(activity, msg);
            }

            @Override
            public void onError(int id, String msg) {
                ToastUtil.toastByData(activity, msg);
            }
        });
    }

    /* 去分享界面 */
    private void fbShare(final Activity activity) {
        // The button works as a small state machine: not shared opens the share flow, and shared
        // turns the tap into a reward claim.
        if (mSocialInfo.getFacebookShareStatus() == SocialInfo.STATUS_SHARED) { // 可以领取奖励
            // Share rewards are claimed with reward id "0" and the platform name.
            requestServerGetReward(activity, "0", "FACEBOOK");
        } else {
            // 通过Facebook SDK分享
            mPresenter.shareToFacebook(this, mFBContent, new RequestCallback<String>() {
                @Override
                public void onSuccess(int code, String shareId) {
                    // 发送Facebook分享信息
                    requestServerShared(activity, shareId, "FACEBOOK");
                }

                @Override
                public void onFailure(int code, String msg) {
                    ToastUtil.toastByData(activity, msg);
                }

                @Override
                public void onError(int id, String msg) {
                    ToastUtil.toastByData(activity, msg);
                }
            });
        }
    }

    /* 向服务器广播已经分享 */
    private void requestServerShared(final Activity activity, final String shareId, String platform) {
        mRequestUtil.reportShare(activity, shareId, platform, mParamsBundle, new RequestCallback<String>() {
            @Override
            public void onSuccess(int code, String platform) {
                // 分享成功后更新share图片状态
                updateShareImageView(platform, SocialInfo.STATUS_SHARED);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.toastByData(activity, msg);
            }

            @Override
            public void onError(int id, String msg) {
                ToastUtil.toastByData(activity, msg);
            }
        });
    }

    /* 去分享Line界面 */
    private void lineShare(final Activity activity) {
        // Same state machine as fbShare, except that a Line share is reported later from onResume.
        if (mSocialInfo.getLineShareStatus() == SocialInfo.STATUS_SHARED) { // 可以领取奖励
            requestServerGetReward(activity, "0", "LINE");
        } else {
            // 通过Line SDK分享
            mPresenter.shareToLine(this, mLineContent, new RequestCallback<Boolean>() {
                @Override
                public void onSuccess(int code, Boolean isShareSucceed) {
                    // Only marks success; the server report waits until onResume, when the user
                    // returns to this screen.
                    mLineShareStatus = true;
                }

                @Override
                public void onFailure(int code, String msg) {
                    mLineShareStatus = false;
                    // Any failure shows the same fixed message, whatever msg contains.
                    ToastUtil.toastByResName(activity, "i1_sdk_fb_social_not_found_line_app");
                }

                @Override
                public void onError(int id, String msg) {
                    ToastUtil.toastByData(activity, msg);
                }
            });
        }
    }

    /* 领奖请求 */
    private void requestServerGetReward(final Activity activity, String rewardId, String platform) {
        mRequestUtil.claimReward(activity, rewardId, platform, mParamsBundle, new RequestCallback<String>() {
                    @Override
                    public void onSuccess(int code, String platform) {
                        // 领取成功后更新share图片状态
                        updateShareImageView(platform, SocialInfo.STATUS_CLAIMED);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtil.toastByData(activity, msg);
                    }

                    @Override
                    public void onError(int id, String msg) {
                        ToastUtil.toastByData(activity, msg);
                    }
                }
        );
    }

    /**
     * 更新分享图片的UI
     *
     * @param platform 分享的平台
     * @param status   分享的状态
     */
    private void updateShareImageView(String platform, int status) {
        ImageView currentImageView = null;
        String imageViewName = null;
        // The platform match ignores case, and any other platform changes nothing. The status is
        // written back into mSocialInfo, which decides what the next tap on that button does.
        if ("LINE".equalsIgnoreCase(platform)) {
            currentImageView = mIvLineShare;
            mSocialInfo.setLineShareStatus(status);
            if (status == SocialInfo.STATUS_SHARED) {
                imageViewName = "i1_sdk_fb_social_line_get_btn";
            } else if (status == SocialInfo.STATUS_CLAIMED) {
                // Claimed buttons stop taking clicks, though their image is still updated below.
                currentImageView.setClickable(false);
                imageViewName = "i1_sdk_fb_social_line_got_btn";
            }
        } else if ("FACEBOOK".equalsIgnoreCase(platform)) {
            currentImageView = mIvFBShare;
            mSocialInfo.setFacebookShareStatus(status);
            if (status == SocialInfo.STATUS_SHARED) {
                imageViewName = "i1_sdk_fb_social_facebook_get_btn";
            } else if (status == SocialInfo.STATUS_CLAIMED) {
                currentImageView.setClickable(false);
                imageViewName = "i1_sdk_fb_social_facebook_got_btn";
            }
        }
        // Only the shared and claimed statuses change the image; other statuses only update
        // mSocialInfo.
        if (StringUtils.isNotEmpty(imageViewName)) {
            currentImageView.setImageResource(ResourceUtils.getDrawableId(this, imageViewName));
        }
    }

    @Override
    protected void setScreenOrientation(int screenOrientation){
        // The requested orientation is ignored and portrait is always passed to the base class.
        super.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
