/*
 * Stand-in for the Facebook Graph API (friends who play the game, invitable friends) and the game
 * request and app invite dialogs, which can't be had here. It holds a small sample friend list; the
 * dialogs send to the given friends, or to every invitable friend when none are given.
 */
package com.lanrato.riversdk.stubs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FacebookGraphStub extends SocialStandIn {

    private static final FacebookGraphStub INSTANCE = new FacebookGraphStub();

    private final List<Bundle> friends = new ArrayList<>();
    private final List<Bundle> invitable = new ArrayList<>();

    private FacebookGraphStub() {
        resetFriends();
    }

    public static FacebookGraphStub get() {
        return INSTANCE;
    }

    /** Friends back to the sample: three who play, three to invite. */
    public synchronized void resetFriends() {
        friends.clear();
        invitable.clear();
        for (int i = 1; i <= 3; i++) {
            friends.add(friend("fbid", "1000" + i, "Player " + i));
            invitable.add(friend("inviteToken", "invite_token_" + i, "Friend " + i));
        }
    }

    /** Each friend: fbid, name, picture. */
    public void friends(Context context, Listener<Bundle[]> listener) {
        answer("friends", new Bundle(), copy(friends), listener);
    }

    /** Each friend: inviteToken, name, picture. */
    public void invitableFriends(Context context, Listener<Bundle[]> listener) {
        answer("invitableFriends", new Bundle(), copy(invitable), listener);
    }

    /** Answers request (the request id) and friendsId (who it was sent to). */
    public void gameRequest(Activity activity, String message, String title, String[] to, Listener<Bundle> listener) {
        Bundle args = args("message", message, "title", title);
        ArrayList<String> recipients = recipients(to);
        args.putStringArrayList("to", recipients);
        if (TextUtils.isEmpty(message)) {
            refuse("gameRequest", args, 100, "message is required", listener);
            return;
        }
        Bundle result = new Bundle();
        result.putString("request", "request_" + nextId());
        result.putStringArrayList("friendsId", recipients);
        answer("gameRequest", args, result, listener);
    }

    /** Answers friendsId (who the invite was sent to). */
    public void appInvite(Activity activity, String appLinkUrl, String previewImageUrl, String[] to,
                          Listener<Bundle> listener) {
        Bundle args = args("appLinkUrl", appLinkUrl, "previewImageUrl", previewImageUrl);
        ArrayList<String> recipients = recipients(to);
        args.putStringArrayList("to", recipients);
        Bundle result = new Bundle();
        result.putStringArrayList("friendsId", recipients);
        answer("appInvite", args, result, listener);
    }

    private synchronized ArrayList<String> recipients(String[] to) {
        if (to != null) {
            return new ArrayList<>(Arrays.asList(to));
        }
        ArrayList<String> all = new ArrayList<>();
        for (Bundle friend : invitable) {
            all.add(friend.getString("inviteToken"));
        }
        return all;
    }

    private synchronized Bundle[] copy(List<Bundle> list) {
        Bundle[] out = new Bundle[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = new Bundle(list.get(i));
        }
        return out;
    }

    public static Bundle friend(String idKey, String id, String name) {
        Bundle friend = new Bundle();
        friend.putString(idKey, id);
        friend.putString("name", name);
        friend.putString("picture", "https://graph.facebook.example/" + id + "/picture");
        return friend;
    }
}
