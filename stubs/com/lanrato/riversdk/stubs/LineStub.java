/*
 * Stand-in for sharing to the LINE app (text or an image), which can't be had here. Nothing comes
 * back from LINE, so a share succeeds once handed over; it fails when the app is set as missing.
 */
package com.lanrato.riversdk.stubs;

import android.app.Activity;
import android.os.Bundle;

public final class LineStub extends SocialStandIn {

    public static final int ERROR_NOT_INSTALLED = 404;

    private static final LineStub INSTANCE = new LineStub();

    private boolean installed = true;

    private LineStub() {
    }

    public static LineStub get() {
        return INSTANCE;
    }

    public synchronized void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public void shareText(Activity activity, String text, Listener<Bundle> listener) {
        send("text", args("text", text), listener);
    }

    public void shareImage(Activity activity, String path, Listener<Bundle> listener) {
        send("image", args("path", path), listener);
    }

    private void send(String name, Bundle args, Listener<Bundle> listener) {
        boolean present;
        synchronized (this) {
            present = installed;
        }
        if (!present) {
            refuse(name, args, ERROR_NOT_INSTALLED, "LINE is not installed", listener);
        } else {
            answer(name, args, new Bundle(), listener);
        }
    }
}
