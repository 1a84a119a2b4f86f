/*
 * Decides when to show the in-game review dialog and keeps the data that decision rests on.
 * getSDKReviewConfig fetches the config from the server and stores its JSON string in a separate
 * preferences storage, and getReviewConfig parses it lazily into the cached reviewConfig.
 * checkShowReviewDialog skips events already recorded and loads that cache. It then asks
 * isNeedShow whether the event matches, shows GameReviewDialog, sets showStatus and records the
 * event. removeLocalConfig resets the cache, the show flag and the stored config together;
 * reportReviewDialogShow only posts tracking events.
 */
package com.lanrato.riversdk.core.review;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.SpUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.TypedCallback;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.review.view.DialogParams;
import com.lanrato.riversdk.core.review.view.GameReviewDialog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReviewManager {

    public static final String TAG = GameReviewManager.class.getSimpleName();

    /**
     * Name of the storage passed to SpUtils for both the config JSON, under PREF_REVIEW_CONFIG,
     * and the per-event shown flags, whose keys are the event names themselves.
     */
    private static final String RIVERSDK_REVIEW_SP_STORAGE = "RIVERSDK_REVIEW_SP_STORAGE";

    // 使用一个变量来缓存最新的review配置信息
    private ReviewContent reviewConfig;

    /**
     * The manager only stores and returns this listener; nothing in this class calls
     * openBrowserWithSession.
     */
    public interface ReviewDialogListener {
        public void openBrowserWithSession(Activity mGameActivity, String link);
    }
    // 单例对象
    private static volatile GameReviewManager instance = null;

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that read it without locking.
     */
    public static GameReviewManager getInstance() {
        if (instance == null) {
            synchronized (GameReviewManager.class) {
                if (instance == null) {
                    instance = new GameReviewManager();
                }
            }
        }
        return instance;
    }

    private GameReviewManager() {

    }

    /**
     * Set true when a dialog is shown here; within this class only removeLocalConfig sets it back
     * to false, so after one display isShowing blocks further dialogs until the config is removed.
     */
    private boolean showStatus = false;

    private ReviewDialogListener mListener;

    public void setReviewDialogListener(ReviewDialogListener mListener) {
        this.mListener = mListener;
    }

    public ReviewDialogListener getReviewDialogListener() {
        return mListener;
    }

    public boolean isShowing() {
        return showStatus;
    }

    private void setShowStatus(boolean isShow) {
        showStatus = isShow;
    }
    /**
     * 请求配置文件
     */
    public void getSDKReviewConfig(Activity activity) {

        final Context context = activity.getApplicationContext();

        LogHelper.i(TAG, "requestReviewConfig");

        String gameId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String loginAccount = UserInformation.getInstance().getUserToken();
        String userId = UserInformation.getInstance().getLoginAccount();

        // The request carries loginAccount = user token and userId = login account; the complaint
        // report uses the same pairing.
        Bundle bundle = new Bundle();
        bundle.putString("userId",userId);
        bundle.putString("gameId",gameId);
        bundle.putString("devicePlate","android");
        bundle.putString("loginAccount", loginAccount);

        RequestEntity requestEntity = new RequestEntity(bundle);

        String url = ApiPaths.url(ApiPaths.REVIEW_CONFIG);


        TypedCallback<JSONObject> requestCallBack = new TypedCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject result) {

                LogHelper.w(TAG, "requestReviewConfig callbackSuccess result:"+ StringUtils.toString(result));

                if (result != null) {

                    // A response with result 1 stores the raw data string as the new config; any
                    // other code, including a missing result (optInt gives 0), wipes the config.
                    // Storing does not touch the cached reviewConfig, so a config already parsed
                    // stays in use until removeLocalConfig clears the cache. A null result or
                    // callbackError changes nothing.
                    int resultCode = result.optInt("result");
                    String message = result.optString("data");

                    if (resultCode == 1) {
                        // 配置存入单独的SharedPreferences, 与原sdk配置存储分离
                        setLocalConfig(context, message);
                    } else {
                        // 无效配置，删除本地配置
                        removeLocalConfig(context);
                        LogHelper.i(TAG, "get Review Config Success,But inVaild! remove config!");
                    }

                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestSDKConfig error :" + msg);
            }
        };

        NetRequestManager.getInstance().postRequest(context, url, requestEntity, false, requestCallBack);
    }

    /**
     * 上报Review弹框的事件数据
     */
    public void reportReviewDialogShow(Activity activity, String eventName, String eventValue) {

        final Context context = activity.getApplicationContext();

        LogHelper.i(TAG, "reportReviewDialogShow");

        String gameId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String loginAccount = UserInformation.getInstance().getUserToken();
        String userId = UserInformation.getInstance().getLoginAccount();

        Bundle bundle = new Bundle();
        bundle.putString("userId",userId);
        bundle.putString("gameId",gameId);
        bundle.putString("devicePlate","android");
        bundle.putString("loginAccount", loginAccount);
        bundle.putString("eventName",eventName);
        bundle.putString("eventValue",eventValue);

        RequestEntity requestEntity = new RequestEntity(bundle);

        String url = ApiPaths.url(ApiPaths.REVIEW_COLLECT);


        TypedCallback<JSONObject> requestCallBack = new TypedCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject result) {

                LogHelper.w(TAG, "requestReviewConfig callbackSuccess result:"+ (result==null?"null":result.toString()));


                if (result != null) {

                    int resultCode = result.optInt("result");

                    // Only result 1 counts as accepted; anything else is logged and not retried.
                    if (resultCode != 1) {

                        LogHelper.i(TAG, "get Review Config Success,But inVaild!");
                    }

                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestSDKConfig error :" + msg);
            }
        };

        NetRequestManager.getInstance().postRequest(context, url, requestEntity, false, requestCallBack);
    }


    /**
     * 判断该事件是否已有记录
     * @return 有记录则返回true
     */
    public boolean isRecord(Context context, String event) {
        // True only after logEventByShow has stored this event name as a key.
        boolean isSuccess = false;
        if (getEventRecord(context, event)) {
            isSuccess = true;
        }
        return isSuccess;
    }
    /**
     * 处理打点对应的相关逻辑，主要用于判断是否需要拉弹框
     */
    public Boolean isNeedShow(String eventName, String value) {
        boolean need = false;
        // Reads the field directly rather than calling getReviewConfig, so this returns false
        // until something has loaded the cache; checkShowReviewDialog loads it first.
        if (null != reviewConfig) {
            try {

                String eventName_config = reviewConfig.getEventName();
                String eventValue = reviewConfig.getEventValue();

                // Event names compare ignoring case; a null configured name throws here, and the
                // catch leaves need false.
                if (eventName_config.equalsIgnoreCase(eventName)) {
                    //如果eventValue 存在，判断大小
                    if (StringUtils.isNotEmpty(eventValue)) {
                        // Both strings must parse as int. With config "5", a value of "7" gives 7
                        // >= 5 and shows, while "3" does not; a non-numeric or null value throws
                        // NumberFormatException, caught below, leaving need false.
                        int confValue = Integer.valueOf(eventValue);
                        int valueLocal = Integer.valueOf(value);
                        if (valueLocal >= confValue) {
                            need = true;
                        }
                    }else {
                        //如果eventValue不存在, 直接拉
                        need = true;
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }

        }
        return need;
    }


    /**
     * 对Review配置的json结构做简单验证
     */
    public Boolean checkIsValid(String json) {

        try {

            JSONObject jsonObject = new JSONObject(json);

            Iterator<String> keys = jsonObject.keys();
            // 外层与showInfo共用同一个计数
            int i = 0;
            while (keys.hasNext()) {
                String key = keys.next();
                i++;
                String value = jsonObject.getString(key);
                // Only the first six top-level values, in keys() order, must be non-empty; from
                // the seventh key (i = 7) on, an empty value passes.
                if (TextUtils.isEmpty(value) && i < 7) {
                    return false;
                }
            }

            JSONObject showInfo = jsonObject.getJSONObject("showInfo");
            Iterator<String> keys_show = showInfo.keys();
            while (keys_show.hasNext()) {
                String key = keys_show.next();
                i++;
                String value = showInfo.getString(key);
                // The count carries on, so with eight top-level keys the showInfo keys are
                // numbered 9, 10 and so on, and only those below 15 (here six of them) must be
                // non-empty.
                if (TextUtils.isEmpty(value) && i < 15) {
                    return false;
                }
            }

        } catch (JSONException e) {
            // Malformed JSON, a missing showInfo object, or a value getString cannot read, makes
            // the config invalid.
            return false;
        }

        return true;
    }

    /**
     * 是否显示Review弹框
     */
    public synchronized void checkShowReviewDialog(Activity activity,String eventName, String eventValue) {

        // The method is synchronized, so two calls cannot both pass the isShowing check before the
        // flag is set.
        if (null == activity) {
            return ;
        }

        Context context = activity.getApplicationContext();

        // 已有记录则不显示
        if (isRecord(context,eventName)) {
            return ;
        }
        // 获取review 配置，判断是否要显示
        ReviewContent contentBean = getReviewConfig(context);
        if (null != contentBean) {
            // 当前不显示中，且事件判断成功
            if (!isShowing() && isNeedShow(eventName,eventValue)) {
                // 打开弹框

                if(contentBean != null && contentBean.getShowInfo() != null) {
                    // The dialog gets the configured threshold, not the caller's eventValue.
                    // Setting the show flag and recording the event right after show() means a
                    // repeat call for any event stops at isShowing, and a repeat for this event
                    // stops at isRecord even after the config is removed.
                    GameReviewDialog reviewDialog = new GameReviewDialog(activity, new DialogParams(contentBean, contentBean.getShowInfo(),eventName,contentBean.getEventValue()));
                    reviewDialog.show();
                    setShowStatus(true);
                    logEventByShow(context, eventName);
                }

            }
        }

    }

    /**
     * 获取缓存的review配置信息，若无缓存则读取本地配置
     */
    public  ReviewContent getReviewConfig(Context context) {

        // Parses only while the cache is empty; if Gson throws, the cache stays null and the next
        // call reads and parses storage again.
        if (null == reviewConfig) {
            // 读取本地配置, 获取json string数据后注意转为对象
            String configJsonStr = getLocalConfig(context);
            try {
                reviewConfig = GsonUtils.getGson().fromJson(configJsonStr, ReviewContent.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return reviewConfig;

    }


    /**
     * 读取SharedPreferences中的review配置
     */
    public  String getLocalConfig(Context context) {
        // Returns the empty string when no config has been stored.
        return SpUtils.get(context, RIVERSDK_REVIEW_SP_STORAGE, "PREF_REVIEW_CONFIG", "");
    }

    /**
     * Review 配置入SharedPreferences
     */
    public  void setLocalConfig(Context context, String data) {

        // Overwrites the stored JSON only; the cached reviewConfig is left as it is.
        SpUtils.put(context, RIVERSDK_REVIEW_SP_STORAGE, "PREF_REVIEW_CONFIG", data);

    }

    public  void removeLocalConfig(Context context) {

        // Clearing the cache makes the next getReviewConfig re-read storage instead of reusing a
        // parsed config; per-event records written by logEventByShow are kept.
        reviewConfig = null;

        setShowStatus(false);

        SpUtils.remove(context, RIVERSDK_REVIEW_SP_STORAGE,"PREF_REVIEW_CONFIG");

    }

    /**
     * 更新已经弹框的记录,只适用于一个事件作为key存入一次，true
     */
    public  void logEventByShow(Context context, String key) {
        // Stores true under the event name itself, in the same storage as the config;
        // getEventRecord reads it back with false as the default.
        SpUtils.put(context, RIVERSDK_REVIEW_SP_STORAGE, key, true);
    }

    /**
     * 判断该事件已经显示过, 只适用于一个事件作为key存入一次，true
     */
    public boolean getEventRecord(Context context, String key) {
        return SpUtils.get(context, RIVERSDK_REVIEW_SP_STORAGE, key, false);
    }
}
