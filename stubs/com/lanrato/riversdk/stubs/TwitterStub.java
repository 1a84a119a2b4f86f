/*
 * Stand-in for Twitter Kit (the tweet composer, with an optional image), which can't be had here.
 * A tweet answers postId; its image must be a readable file or a web address.
 */
package com.lanrato.riversdk.stubs;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;

public final class TwitterStub extends SocialStandIn {

    public static final int ERROR_NO_MEDIA = 324;

    private static final TwitterStub INSTANCE = new TwitterStub();

    private TwitterStub() {
    }

    public static TwitterStub get() {
        return INSTANCE;
    }

    public void tweet(Activity activity, String text, String image, Listener<Bundle> listener) {
        Bundle args = args("text", text, "image", image);
        boolean remote = image != null && image.startsWith("http");
        if (image != null && !image.isEmpty() && !remote && !new File(image).canRead()) {
            refuse("tweet", args, ERROR_NO_MEDIA, "the media can't be read: " + image, listener);
            return;
        }
        Bundle result = new Bundle();
        result.putString("postId", String.valueOf(1000000 + nextId()));
        answer("tweet", args, result, listener);
    }
}
