/*
 * Stand-in for the Naver community (Cafe) SDK's main screen, which can't be had here: a plain
 * dialog saying what would open. Each opening is kept.
 */
package com.lanrato.riversdk.stubs;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public final class NaverCafeStub {

    private static final List<String> opened = new ArrayList<>();

    private NaverCafeStub() {
    }

    public static void startHome(Activity activity) {
        synchronized (NaverCafeStub.class) {
            opened.add(activity.getClass().getName());
        }
        new AlertDialog.Builder(activity)
                .setTitle("Naver Cafe")
                .setMessage("The game's Naver community home would open here.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static synchronized List<String> opened() {
        return new ArrayList<>(opened);
    }

    public static synchronized void reset() {
        opened.clear();
    }
}
