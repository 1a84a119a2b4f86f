package com.lanrato.riversdk.core.net.chunks;

import com.lanrato.riversdk.core.SdkTestBase;

import org.junit.Before;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/** A started SDK (sqSDKInit readies the transfer stores) and a recording listener. */
public abstract class TransferTestBase extends SdkTestBase {

    @Before
    public void startTransfers() {
        // Tasks a failed test left running hold no slot or name in a fresh pool.
        clear(NetTaskPoolExecutor.class, "instance");
        initSdk();
    }

    protected static byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    /** Records callbacks; done on onFinished or on a task-ending error (not a chunk's 100003). */
    public static class Recorder implements TaskListener {
        public final List<String> events = new CopyOnWriteArrayList<>();
        private final CountDownLatch done = new CountDownLatch(1);

        public void onReady(DownloadTask task) {
        }

        public void onStart(DownloadTask task) {
        }

        public void onStop(DownloadTask task) {
            events.add("stop");
        }

        public void onError(int errorCode, DownloadTask task, Exception e) {
            events.add("error " + errorCode);
            if (errorCode != 100003) {
                done.countDown();
            }
        }

        public volatile long progress;

        public void onProgress(long downloadedBytes, long fileSize) {
            progress = downloadedBytes;
        }

        public void onFinished(DownloadTask task) {
            events.add("finished");
            done.countDown();
        }

        /** Waits for the end, then a moment for any late duplicate report. */
        public List<String> await() throws InterruptedException {
            assertTrue("task did not end: " + events, done.await(30, TimeUnit.SECONDS));
            Thread.sleep(300);
            return events;
        }
    }
}
