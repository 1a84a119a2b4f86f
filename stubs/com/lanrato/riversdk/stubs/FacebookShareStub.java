/*
 * Stand-in for the Facebook share dialogs (link/text post, photo post) and the Messenger link
 * share, which can't be had here. A post answers with a postId; a photo must be a readable file.
 */
package com.lanrato.riversdk.stubs;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;

public final class FacebookShareStub extends SocialStandIn {

    public static final int ERROR_NO_PHOTO = 2;

    private static final FacebookShareStub INSTANCE = new FacebookShareStub();

    private FacebookShareStub() {
    }

    public static FacebookShareStub get() {
        return INSTANCE;
    }

    /** A post with text, link, title and picture (any may be empty); answers postId. */
    public void sharePost(Activity activity, String title, String text, String imageUrl, String linkUrl,
                          Listener<Bundle> listener) {
        answer("post", args("title", title, "text", text, "imageUrl", imageUrl, "linkUrl", linkUrl),
                postResult(), listener);
    }

    public void sharePhoto(Activity activity, String path, Listener<Bundle> listener) {
        Bundle args = args("path", path);
        if (path == null || !new File(path).canRead()) {
            refuse("photo", args, ERROR_NO_PHOTO, "the photo can't be read: " + path, listener);
            return;
        }
        answer("photo", args, postResult(), listener);
    }

    /** Messenger answers no postId. */
    public void shareToMessenger(Activity activity, String linkUrl, Listener<Bundle> listener) {
        answer("messenger", args("linkUrl", linkUrl), new Bundle(), listener);
    }

    private Bundle postResult() {
        Bundle result = new Bundle();
        result.putString("postId", "fbpost_" + nextId());
        return result;
    }
}
