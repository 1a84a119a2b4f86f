package com.lanrato.riversdk.core.firebase.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Topic subscription: sqSDKInit subscribes the game's topic; subscribe and unsubscribe answer
 * with the strings FirebaseHelper names, on success and on failure.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseHelperTest {

    private final List<String> answers = new ArrayList<>();

    private final FirebaseHelper.ResultCallback<String> callback = new FirebaseHelper.ResultCallback<String>() {
        @Override
        public void onSuccess(String data) {
            answers.add("ok:" + data);
        }

        @Override
        public void onFailed(int code, String msg) {
            answers.add(code + ":" + msg);
        }
    };

    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start(0);
        ApiPaths.SDK_DOMAIN = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
        FirebaseMessaging.reset();
    }

    private static String string(Context c, String name) {
        return c.getString(c.getResources().getIdentifier(name, "string", c.getPackageName()));
    }

    @Test
    public void topicSubscribeAndUnsubscribeReportSuccessAndFailure() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        new GlobalSDKApi().sqSDKInit(game, null);
        Set<String> topics = FirebaseMessaging.getInstance().topics;
        assertEquals(1, topics.size());
        FirebaseHelper helper = FirebaseHelper.getInstance();

        helper.subscribeTopic(game, "news", callback);
        helper.unsubscribeTopic(game, "news", callback);
        assertFalse(FirebaseMessaging.getInstance().topics.contains("news"));
        FirebaseMessaging.getInstance().failure = new Exception("offline");
        helper.subscribeTopic(game, "news", callback);
        helper.unsubscribeTopic(game, "news", callback);

        assertEquals("ok:" + string(game, "r1_firebase_subscribe_topic_success"), answers.get(0));
        assertEquals("ok:" + string(game, "r1_firebase_unsubscribe_topic_success"), answers.get(1));
        assertEquals(FirebaseHelper.CODE_ERROR + ":" + string(game, "r1_firebase_subscribe_topic_failed"), answers.get(2));
        assertEquals(FirebaseHelper.CODE_ERROR + ":" + string(game, "r1_firebase_unsubscribe_topic_failed"), answers.get(3));
    }
}
