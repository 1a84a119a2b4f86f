/*
 * Tests topic subscription against FirebaseMessaging's recorded topics. The shared callback turns
 * each answer into a string, in arrival order. Success answers read "ok:" plus the message, and
 * failures read the code and message. The test subscribes and unsubscribes once normally, then
 * once more after a failure is set. It checks the four answers in order against the app's string
 * resources.
 */
package com.lanrato.riversdk.core.firebase.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lanrato.riversdk.core.SdkTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Topic subscription: sqSDKInit subscribes the game's topic; subscribe and unsubscribe answer
 * with the strings FirebaseHelper names, on success and on failure.
 */
public class FirebaseHelperTest extends SdkTestBase {

    /**
     * Answers must arrive during the calls, in call order, for the index checks below to hold.
     */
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

    @Test
    public void topicSubscribeAndUnsubscribeReportSuccessAndFailure() {
        api.sqSDKInit(activity, null);
        Set<String> topics = FirebaseMessaging.getInstance().topics;
        // Init must have subscribed exactly one topic.
        assertEquals(1, topics.size());
        FirebaseHelper helper = FirebaseHelper.getInstance();

        helper.subscribeTopic(activity, "news", callback);
        helper.unsubscribeTopic(activity, "news", callback);
        assertFalse(FirebaseMessaging.getInstance().topics.contains("news"));
        // From here on every FirebaseMessaging call fails, so both calls below must report
        // CODE_ERROR.
        FirebaseMessaging.getInstance().failure = new Exception("offline");
        helper.subscribeTopic(activity, "news", callback);
        helper.unsubscribeTopic(activity, "news", callback);

        assertEquals("ok:" + string("r1_firebase_subscribe_topic_success"), answers.get(0));
        assertEquals("ok:" + string("r1_firebase_unsubscribe_topic_success"), answers.get(1));
        assertEquals(FirebaseHelper.CODE_ERROR + ":" + string("r1_firebase_subscribe_topic_failed"), answers.get(2));
        assertEquals(FirebaseHelper.CODE_ERROR + ":" + string("r1_firebase_unsubscribe_topic_failed"), answers.get(3));
    }
}
