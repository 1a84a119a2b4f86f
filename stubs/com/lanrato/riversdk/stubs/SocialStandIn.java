/*
 * Shared part of the social platform stand-ins (Facebook share and Graph, Messenger, Kakao, Twitter
 * Kit, LINE), which can't be had here: it keeps every call with what it was given, the activity
 * results and releases forwarded to the platform, and delivers the platform's answer on the main
 * thread. A test can make the next answer a cancel.
 */
package com.lanrato.riversdk.stubs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class SocialStandIn {

    /** The platform's answer, as its SDK callback gives it. */
    public interface Listener<T> {
        void onSuccess(T result);

        void onCancel();

        void onError(int code, String message);
    }

    /** One call as it was made: the call's name and the values it was given. */
    public static final class Call {
        public final String name;
        public final Bundle args;

        Call(String name, Bundle args) {
            this.name = name;
            this.args = args;
        }
    }

    private final List<Call> calls = new ArrayList<>();
    private final List<int[]> activityResults = new ArrayList<>();
    private int releases;
    private boolean cancelNext;
    private int counter;

    /** The user cancels the next call's dialog. */
    public synchronized void cancelNext() {
        cancelNext = true;
    }

    public synchronized void reset() {
        calls.clear();
        activityResults.clear();
        releases = 0;
        cancelNext = false;
    }

    public synchronized List<Call> calls() {
        return new ArrayList<>(calls);
    }

    /** The last call of that name, or null. */
    public synchronized Call lastCall(String name) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).name.equals(name)) {
                return calls.get(i);
            }
        }
        return null;
    }

    /** Activity results forwarded to the platform, each {requestCode, resultCode}. */
    public synchronized List<int[]> activityResults() {
        return new ArrayList<>(activityResults);
    }

    public synchronized int releases() {
        return releases;
    }

    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        activityResults.add(new int[]{requestCode, resultCode});
    }

    public synchronized void release() {
        releases++;
    }

    /** A number unique to this stand-in, for ids it hands out. */
    protected synchronized int nextId() {
        return ++counter;
    }

    /** Keeps the call, then answers with result unless the test asked for a cancel. */
    protected <T> void answer(String name, Bundle args, final T result, final Listener<T> listener) {
        final boolean cancel;
        synchronized (this) {
            calls.add(new Call(name, args));
            cancel = cancelNext;
            cancelNext = false;
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                if (cancel) {
                    listener.onCancel();
                } else {
                    listener.onSuccess(result);
                }
            }
        });
    }

    /** Keeps the call and answers with the platform's own error. */
    protected <T> void refuse(String name, Bundle args, final int code, final String message, final Listener<T> listener) {
        synchronized (this) {
            calls.add(new Call(name, args));
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onError(code, message);
            }
        });
    }

    private static void deliver(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    protected static Bundle args(String... keyValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        return bundle;
    }
}
