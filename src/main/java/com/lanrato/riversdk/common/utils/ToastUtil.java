package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts, shown on the main thread whatever thread calls.
 */
public class ToastUtil {

    public static void toastByData(final Context context, final String msg) {
        if (context == null || StringUtils.isEmpty(msg)) {
            return;
        }
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Shows the string resource of that name; nothing when it is missing. */
    public static void toastByResName(Context context, String resName) {
        if (context != null) {
            toastByData(context, ResourceUtils.getString(context, resName));
        }
    }
}
