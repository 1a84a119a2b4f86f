/*
 * Turns clicks on views and dialogs into monitor events. A view click runs MonitorUtil's repeat
 * check, collects properties through AopUtil.injectClickInfo and sends custom_sdk_ui with the page
 * name and a "button" string. A dialog click builds its own properties, adds the clicked button or
 * list text, and sends custom_view_click with them nested under view_info. Every exception in both
 * paths is caught and printed, so tracking never breaks the click itself.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lanrato.riversdk.core.R;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment和View 上报逻辑代理类
 *
 */

public class RiverAutoTrackHelper {
    /**
     * Joins the parts of the button string; for example, "Button$$submit_btn$$Submit".
     */
    private static final String SEPARATOR = "$$";

    public static void trackViewOnClick(Object object, View view) {
        if (view == null) {
            return;
        }
        // The pressed state is passed on, so checkable views that are not pressed are
        // dropped by injectClickInfo.
        trackViewOnClick(object, view, view.isPressed());
    }

    /**
     * Returns without tracking for a null view, a repeated click, or a view that injectClickInfo
     * rejects.
     */
    public static void trackViewOnClick(Object object, View view, boolean pressed) {
        try {
            if (view == null) {
                return;
            }

            // 点击事件判重处理
            if (MonitorUtil.isDoubleClick(view)) {
                return;
            }

            // Only p is sent, and it carries just the "button" entry; props is the working map
            // that AopUtil fills.
            Map<String, Object> p = new HashMap<>();
            Map<String, Object> props = new HashMap<>();
            boolean flag = AopUtil.injectClickInfo(object, view, props, pressed);
            if (!flag) {
                return;
            }

            // attr
            String screen = (String) props.get("screen_name");
            String fragmentName = (String) props.get("view_container");
            String viewType = (String) props.get("view_type");
            String viewId = (String) props.get("view_id");
            String viewContent = (String) props.get("view_content");

            // 上报事件名称
            StringBuilder viewBuilder = new StringBuilder();
            viewBuilder.setLength(0);

            StringBuilder btnBuilder = new StringBuilder();
            btnBuilder.setLength(0);

            // 填充颗粒度更小的，颗粒度大的已经用于其他维度
            if (!TextUtils.isEmpty(fragmentName) && !(object instanceof View)) {
                // Fragment/Dialog
                viewBuilder.append(fragmentName);
            } else if (!TextUtils.isEmpty(screen)) {
                // Activity
                viewBuilder.append(screen);
            }

            // The page name is the container class when object is not a View, else the Activity
            // name. Example: a click from HomeFragment on an android.widget.Button with id
            // submit_btn and text "Submit" gives page "HomeFragment" and button
            // "Button$$submit_btn$$Submit".
            btnBuilder.append(viewType);
            if (!TextUtils.isEmpty(viewId)) {
                btnBuilder.append(SEPARATOR).append(viewId);
            }

            if (!TextUtils.isEmpty(viewContent)) {
                btnBuilder.append(SEPARATOR).append(viewContent);
            }

            // With neither a container nor an Activity name, the click is not tracked.
            if (TextUtils.isEmpty(viewBuilder.toString())) {
                return;
            }
            p.put("button", btnBuilder.toString());

            // custom_sdk_ui is one of the ids that FirebaseConditionEventListener.onTrack skips.
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui",
                    viewBuilder.toString(), p);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * which is either a dialog button constant or a list position, and it is used for both lookups
     * below.
     */
    public static void trackDialogClick(DialogInterface dialogInterface, int which) {
        try {
            Dialog dialog = null;
            if (dialogInterface instanceof Dialog) {
                dialog = (Dialog) dialogInterface;
            }
            if (dialog == null) {
                return;
            }
            // A null view means there is no tag fallback, so the owner Activity is used when the
            // context chain has no Activity.
            Activity act = AopUtil.getActivityFromContext(dialog.getContext(), null);
            if (act == null) {
                act = dialog.getOwnerActivity();
            }

            Map<String, Object> props = new HashMap<>();
            try {
                if (dialog.getWindow() != null) {
                    String dialogViewId = (String) dialog.getWindow().getDecorView()
                            .getTag(R.id.river_data_monitor_tag_view_id);
                    if (!TextUtils.isEmpty(dialogViewId)) {
                        props.put("view_id", dialogViewId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (act != null) {
                props.put("screen_name", act.getClass().getSimpleName());
            }
            props.put("view_type", "Dialog");

            Class alertDialogClazz = null;
            Class alertDialogClazzSupport = null;
            Class alertDialogClazzAndroidX = null;
            try {
                alertDialogClazzSupport = Class.forName("android.support.v7.app.AlertDialog");
            } catch (Exception ex) {
            }
            try {
                alertDialogClazzAndroidX = Class.forName("androidx.appcompat.app.AlertDialog");
            } catch (Exception ex) {
            }
            // The click is dropped when neither the support nor the AndroidX AlertDialog class is
            // on the classpath, and this applies even to a platform AlertDialog.
            if (alertDialogClazzSupport == null && alertDialogClazzAndroidX == null) {
                return;
            }
            if (alertDialogClazzSupport != null) {
                // The support class is preferred when both are present.
                alertDialogClazz = alertDialogClazzSupport;
            } else {
                alertDialogClazz = alertDialogClazzAndroidX;
            }
            if (dialog instanceof AlertDialog) {
                AlertDialog alertDialog = (AlertDialog) dialog;
                // For a list item, which is a position rather than a button id, so getButton gives
                // null and the adapter item is read instead. Only String items are recorded; for
                // example, position 2 holding "Share" gives view_content "Share".
                Button button = alertDialog.getButton(which);
                if (button == null) {
                    // many times may be a listview
                    ListView listView = alertDialog.getListView();
                    if (listView != null) {
                        Object listItem = listView.getAdapter().getItem(which);
                        if (listItem != null && listItem instanceof String) {
                            props.put("view_content", listItem);
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(button.getText())) {
                        props.put("view_content", button.getText());
                    }
                }
            } else if (alertDialogClazz.isInstance(dialog)) {
                // Library dialogs are read through reflected getButton and getListView calls, and
                // any failure silently leaves the text out.
                Button button = null;
                try {
                    Method method;
                    method = dialog.getClass().getMethod("getButton", int.class);
                    if (method != null) {
                        button = (Button) method.invoke(dialog, which);
                    }
                } catch (Exception ex) {
                }
                if (button == null) {
                    // many times may be a listview
                    try {
                        Method listMethod = dialog.getClass().getMethod("getListView");
                        if (listMethod != null) {
                            ListView listView = (ListView) listMethod.invoke(dialog);
                            if (listView != null) {
                                Object listItem = listView.getAdapter().getItem(which);
                                if (listItem != null && listItem instanceof String) {
                                    props.put("view_content", listItem);
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }
                } else {
                    if (!TextUtils.isEmpty(button.getText())) {
                        props.put("view_content", button.getText());
                    }
                }
            }

            Map<String, Object> p = new HashMap<>();
            // The dialog properties are nested under view_info, and custom_view_click is used as
            // both the event id and the name.
            p.put("view_info", props);
            RiverDataMonitor.getInstance().trackEvent("custom_view_click",
                    "custom_view_click", p);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
