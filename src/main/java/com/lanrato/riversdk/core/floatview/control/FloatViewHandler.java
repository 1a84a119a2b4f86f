/*
 * Contract the float view relies on: load function data asynchronously through a RequestCallback,
 * decide whether the float view, its function data and each menu entry may be shown, and open a
 * page for a chosen action.
 */
package com.lanrato.riversdk.core.floatview.control;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;

public interface FloatViewHandler {
    void loadFunctionInfo(Context context,final RequestCallback<FunctionInfo> requestCallback);
    boolean canShowFloatView(Activity activity, FunctionInfo functionInfo);
    boolean canShowFunction(FunctionInfo functionInfo);
    boolean canShowMenuFunction(Activity context, FunctionInfo functionInfo, MenuFunctionInfo menuInfo);

    void openPage(Activity context, String sdkAction, String function_name, String function_action);

}
