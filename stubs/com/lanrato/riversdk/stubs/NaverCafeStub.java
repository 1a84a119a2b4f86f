/*
 * Stand-in for the Naver community (Cafe) SDK's main screen, which can't be had here: a plain
 * dialog saying what would open.
 */
package com.lanrato.riversdk.stubs;

import android.app.Activity;
import android.app.AlertDialog;

public final class NaverCafeStub {

    private NaverCafeStub() {
    }

    public static void startHome(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Naver Cafe")
                .setMessage("The game's Naver community home would open here.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
