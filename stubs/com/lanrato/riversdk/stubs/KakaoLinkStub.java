/*
 * Stand-in for the Kakao Link SDK (message/link share to KakaoTalk, image upload to Kakao's
 * storage), which can't be had here. An upload answers RESOURCE_URL for a readable file.
 */
package com.lanrato.riversdk.stubs;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;

public final class KakaoLinkStub extends SocialStandIn {

    public static final int ERROR_NO_FILE = -777;

    private static final KakaoLinkStub INSTANCE = new KakaoLinkStub();

    private KakaoLinkStub() {
    }

    public static KakaoLinkStub get() {
        return INSTANCE;
    }

    public void sendLink(Activity activity, String title, String text, String imageUrl, String linkUrl,
                         Listener<Bundle> listener) {
        answer("link", args("title", title, "text", text, "imageUrl", imageUrl, "linkUrl", linkUrl),
                new Bundle(), listener);
    }

    public void uploadImage(Activity activity, String path, Listener<Bundle> listener) {
        Bundle args = args("path", path);
        if (path == null || !new File(path).canRead()) {
            refuse("upload", args, ERROR_NO_FILE, "the image can't be read: " + path, listener);
            return;
        }
        Bundle result = new Bundle();
        result.putString("RESOURCE_URL", "https://kakao.example/img/" + nextId() + "/" + new File(path).getName());
        answer("upload", args, result, listener);
    }
}
