/*
 * Fetches the floating helper's config from the backend for the current game, server and role, and
 * parses the reply's data object into a FunctionInfo. It then answers the show checks for the
 * view, its function list and each menu entry. The role comes from the manager's reported model,
 * or from UserInformation's stored role when there is none, so the request and the menu level
 * check use the same role.
 */
package com.lanrato.riversdk.global;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.TypedCallback;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.floatview.control.FloatViewHandler;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;

import org.json.JSONObject;

/**
 * The game helper's server config and rules: the float view shows when the config is open, a
 * menu function when it is open for Android and the role's level reaches its limit.
 */
public class GlobalFloatViewHandler implements FloatViewHandler {

    private static final String TAG = "GlobalFloatViewHandler";
    /**
     * The flags sdk_state, FUNCTION_OPEN and ANDROID_STATE are compared to this as strings, so
     * "01" or null counts as closed.
     */
    private static final String OPEN = "1";

    private final GlobalFloatManager manager;

    public GlobalFloatViewHandler(GlobalFloatManager manager) {
        this.manager = manager;
    }

    @Override
    public void loadFunctionInfo(Context context, final RequestCallback<FunctionInfo> requestCallback) {
        RoleData role = role();
        RequestEntity params = new RequestEntity();
        // Game id and code are read from the SDK's config map under these keys, and the role
        // fields tell the backend which server and role the config is for.
        params.put(RequestEntity.GAMEID, SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID"));
        params.put(RequestEntity.GAMECODE, SdkInformation.getInstance().getConfigMap().getStringData("GAMECODE"));
        params.put(RequestEntity.SERVERID, role.getServerId());
        params.put(RequestEntity.ROLEID, role.getRoleId());
        params.put(RequestEntity.ROLELEVEL, role.getRoleLevel());
        NetRequestManager.getInstance().getRequest(context, ApiPaths.url(ApiPaths.FLOAT_CONFIG), params,
                new TypedCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        JSONObject data = result.optJSONObject("data");
                        // Success needs both code 1 and a data object; a code-1 reply without data
                        // still goes to onFailure with that code and message.
                        if (result.optInt("code") != 1 || data == null) {
                            requestCallback.onFailure(result.optInt("code"), result.optString("msg"));
                            return;
                        }
                        FunctionInfo info;
                        // Gson errors are RuntimeExceptions, so bad data ends in onError(0,
                        // message) instead of throwing out of the network callback; a null message
                        // becomes the text "null".
                        try {
                            info = GsonUtils.getGson().fromJson(data.toString(), FunctionInfo.class);
                        } catch (RuntimeException e) {
                            LogHelper.e(TAG, "loadFunctionInfo parse error: " + e);
                            requestCallback.onError(0, String.valueOf(e.getMessage()));
                            return;
                        }
                        requestCallback.onSuccess(1, info);
                    }

                    @Override
                    public void callbackError(String msg) {
                        requestCallback.onError(0, msg);
                    }
                });
    }

    @Override
    public boolean canShowFloatView(Activity activity, FunctionInfo functionInfo) {
        // The activity must still be alive, so a config that arrives after the activity has
        // finished never shows the view.
        return ActivityUtils.isActivityAlive(activity) && functionInfo != null
                && OPEN.equals(functionInfo.getSdk_state());
    }

    @Override
    public boolean canShowFunction(FunctionInfo functionInfo) {
        return functionInfo != null && functionInfo.getFunction_lists() != null
                && !functionInfo.getFunction_lists().isEmpty();
    }

    @Override
    public boolean canShowMenuFunction(Activity context, FunctionInfo functionInfo, MenuFunctionInfo menuInfo) {
        // Both levels go through toInt: level "12" against limit " 10 " gives 12 >= 10 and passes.
        // A blank or non-numeric limit becomes 0 and never blocks.
        return menuInfo != null && OPEN.equals(menuInfo.getFUNCTION_OPEN()) && OPEN.equals(menuInfo.getANDROID_STATE())
                && toInt(role().getRoleLevel()) >= toInt(menuInfo.getROLE_LEVEL_LIMIT());
    }

    /** Opens the function's link (function_action) in the SDK's web page. */
    @Override
    public void openPage(Activity context, String sdkAction, String function_name, String function_action) {
        LogHelper.i(TAG, "openPage action=" + sdkAction + " name=" + function_name + " link=" + function_action);
        // Only function_action is opened; sdkAction and the name are just logged.
        WebViewUtil.openUrl(context, function_action);
    }

    /** The reported role, else the role kept by UserInformation. */
    private RoleData role() {
        RoleData role = manager.getModel();
        // With no reported role, a new RoleData is built on each call from UserInformation's
        // server code, role id, name and level.
        if (role == null) {
            UserInformation info = UserInformation.getInstance();
            role = new RoleData(info.getServerCode(), info.getRoleId(), info.getRoleName(), info.getRoleLevel());
        }
        return role;
    }

    /**
     * Parses a trimmed decimal string, giving 0 for empty, non-numeric or out-of-int-range input.
     */
    private static int toInt(String value) {
        try {
            return StringUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
