/*
 * Drives the download pool against a local test server and checks what each task reports. Files
 * are split into ranges of CHUNK bytes, and the server records each range request. Chunk rows kept
 * in DownloadDao let a resubmitted task fetch only what is missing after an error. Cancels and
 * interrupts must end tasks without leaking their slot or name. HeldRecorder holds parts inside
 * onProgress and HeldHandler holds tasks inside prepare, so the tests can freeze a transfer or
 * fill the pool and count how many tasks run at once.
 */
package com.lanrato.riversdk.core.net.chunks;

import com.lanrato.riversdk.core.net.chunks.multi.MultiChunkDownloadHandler;
import com.lanrato.riversdk.core.net.chunks.multi.db.DownloadDao;
import com.lanrato.riversdk.core.net.chunks.multi.model.ChunkInfo;
import com.lanrato.riversdk.server.TransferRoutes;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NetTaskPoolExecutorTest extends TransferTestBase {

    /**
     * 2 MiB, 2097152 bytes: a file of 2 * CHUNK + 12345 bytes is asked for in three ranges, two
     * full ones and a 12345-byte tail.
     */
    private static final int CHUNK = 2 * 1024 * 1024;

    /**
     * No handler is given here, so these downloads rely on the TYPE_SIMPLE type set below; a task
     * of another type without a handler is refused.
     */
    private DownloadTask download(String name, String url, Recorder recorder) {
        return download(name, url, recorder, null);
    }

    private DownloadTask download(String name, String url, Recorder recorder, BaseTaskHandler handler) {
        // Every download saves into the dl folder under the app's files dir, with the task name as
        // file name, which is where saved reads it back.
        DownloadTask task = new DownloadTask.Builder().setName(name).setTargetUrl(url)
                .setFilePath(new File(activity.getFilesDir(), "dl").getAbsolutePath()).setFileName(name)
                .setType(DownloadTask.TaskType.TYPE_SIMPLE).setTaskHandlerListener(recorder).setHandler(handler).build();
        NetTaskPoolExecutor.getInstance().submit(task);
        return task;
    }

    private byte[] saved(String name) throws Exception {
        return Files.readAllBytes(new File(new File(activity.getFilesDir(), "dl"), name).toPath());
    }

    @Test
    public void bigFileArrivesInChunksAndSmallFileOnceEachFinishedOnce() throws Exception {
        byte[] big = randomBytes(2 * CHUNK + 12345);
        byte[] small = randomBytes(300 * 1024);
        String bigUrl = TransferRoutes.serveFile(server, "files/big.bin", big);
        String smallUrl = TransferRoutes.serveFile(server, "files/small.bin", small);
        Recorder bigRec = new Recorder();
        Recorder smallRec = new Recorder();
        download("big.bin", bigUrl, bigRec);
        download("small.bin", smallUrl, smallRec);

        assertEquals(Collections.singletonList("finished"), bigRec.await());
        assertEquals(Collections.singletonList("finished"), smallRec.await());
        assertArrayEquals(big, saved("big.bin"));
        assertArrayEquals(small, saved("small.bin"));
        // Three range requests are made for the big file and one for the small. Once both finish,
        // the small url has no row and queryFile finds nothing for the big url.
        assertEquals(3, TransferRoutes.rangeRequests(server, "files/big.bin").size());
        assertEquals(1, TransferRoutes.rangeRequests(server, "files/small.bin").size());
        assertTrue(DownloadDao.getInstance().isUrlAbsent(smallUrl));
        assertEquals(null, DownloadDao.getInstance().queryFile(bigUrl));
    }

    /** The parts are asked for with the task's request params, as the size was. */
    @Test
    public void partsAreRequestedWithTheTasksParams() throws Exception {
        String url = TransferRoutes.serveFile(server, "files/p.bin", randomBytes(1000));
        Recorder recorder = new Recorder();
        NetTaskPoolExecutor.getInstance().submit(new DownloadTask.Builder().setName("p.bin").setTargetUrl(url)
                .setFilePath(new File(activity.getFilesDir(), "dl").getAbsolutePath()).setFileName("p.bin")
                .setType(DownloadTask.TaskType.TYPE_SIMPLE).addRequestParam("sign", "s1").setTaskHandlerListener(recorder).build());
        assertEquals(Collections.singletonList("finished"), recorder.await());
        // One range, 0-999, covers the 1000 bytes and is sent with the sign param the task was
        // built with.
        assertEquals(Collections.singletonList("0-999 {sign=s1}"), TransferRoutes.rangeRequests(server, "files/p.bin"));
    }

    @Test
    public void httpErrorOnChunkIsAnErrorAndResubmitResumesFromStoredChunk() throws Exception {
        byte[] big = randomBytes(2 * CHUNK + 777);
        String url = TransferRoutes.serveFile(server, "files/r.bin", big);
        // Makes the range starting at 2 * CHUNK, the third part, fail on the server.
        TransferRoutes.failRangeAt(server, "files/r.bin", 2 * CHUNK);
        // The other parts end only after the failed one: the download still fails and keeps its row.
        Recorder failing = new HeldRecorder();
        download("r.bin", url, failing);
        // The part's error 100003 comes first, then the task's 100000, and only the failed part's
        // row is left.
        assertEquals(Arrays.asList("error 100003", "error 100000"), failing.await());
        assertEquals(1, DownloadDao.getInstance().queryChunks(url).size());

        // Once failRangeAt gets -1, the resubmitted task under the same name and url succeeds.
        TransferRoutes.failRangeAt(server, "files/r.bin", -1);
        // Requests made so far are counted, so only the resume's own ranges are compared.
        int before = TransferRoutes.rangeRequests(server, "files/r.bin").size();
        Recorder resumed = new Recorder();
        download("r.bin", url, resumed);
        assertEquals(Collections.singletonList("finished"), resumed.await());
        List<String> ranges = TransferRoutes.rangeRequests(server, "files/r.bin");
        // With 2 * CHUNK + 777 bytes, the resume asks only for 4194304-4195080. Progress still
        // reaches the full 4195081 bytes, counting the parts kept from before.
        assertEquals(Collections.singletonList((2 * CHUNK) + "-" + (big.length - 1)), ranges.subList(before, ranges.size()));
        assertArrayEquals(big, saved("r.bin"));
        assertEquals(big.length, resumed.progress);
    }

    /** The last part was written, so the file has its full length: the resume still fetches only the failed first part. */
    @Test
    public void resumeAfterTheLastPartWasWrittenFetchesOnlyTheFailedPart() throws Exception {
        byte[] big = randomBytes(2 * CHUNK + 555);
        String url = TransferRoutes.serveFile(server, "files/l.bin", big);
        // Fails the first range, 0 to CHUNK - 1. The tail part still lands, so the file already
        // holds 2 * CHUNK + 555 bytes, yet the resume must still fetch the missing part.
        TransferRoutes.failRangeAt(server, "files/l.bin", 0);
        Recorder failing = new Recorder();
        download("l.bin", url, failing);
        assertEquals(Arrays.asList("error 100003", "error 100000"), failing.await());
        assertEquals(big.length, new File(new File(activity.getFilesDir(), "dl"), "l.bin").length());

        TransferRoutes.failRangeAt(server, "files/l.bin", -1);
        int before = TransferRoutes.rangeRequests(server, "files/l.bin").size();
        Recorder resumed = new Recorder();
        download("l.bin", url, resumed);
        assertEquals(Collections.singletonList("finished"), resumed.await());
        List<String> ranges = TransferRoutes.rangeRequests(server, "files/l.bin");
        // Only 0-2097151 is fetched again.
        assertEquals(Collections.singletonList("0-" + (CHUNK - 1)), ranges.subList(before, ranges.size()));
        assertArrayEquals(big, saved("l.bin"));
    }

    /** Rows as a stop right after part 1's last write leaves them: part 1 done but kept, part 3 (one byte) not begun. Only that byte is fetched. */
    @Test
    public void resumeKeepsADonePartAndAOneBytePart() throws Exception {
        byte[] big = randomBytes(2 * CHUNK + 1);
        String url = TransferRoutes.serveFile(server, "files/o.bin", big);
        // The folder must exist before the partial file is written into it.
        new File(activity.getFilesDir(), "dl").mkdirs();
        Files.write(new File(new File(activity.getFilesDir(), "dl"), "o.bin").toPath(), Arrays.copyOf(big, 2 * CHUNK));
        // Adds rows for part 1 (0 to CHUNK - 1, last field CHUNK) and part 3 (the single byte at
        // 4194304, last field 0), with no row for part 2.
        DownloadDao.getInstance().insertChunks(Arrays.asList(new ChunkInfo(1, url, 0, CHUNK - 1, CHUNK),
                new ChunkInfo(3, url, 2 * CHUNK, 2 * CHUNK, 0)));
        Recorder recorder = new Recorder();
        download("o.bin", url, recorder);
        assertEquals(Collections.singletonList("finished"), recorder.await());
        // Only 4194304-4194304 is asked for, and progress still reaches all 4194305 bytes.
        assertEquals(Collections.singletonList(2 * CHUNK + "-" + 2 * CHUNK), TransferRoutes.rangeRequests(server, "files/o.bin"));
        assertArrayEquals(big, saved("o.bin"));
        assertEquals(big.length, recorder.progress);
    }

    /** Holds the parts in onProgress (mid-transfer, up to 30 s) until released or until an error is reported. */
    private static class HeldRecorder extends Recorder {
        /**
         * Opened at the first onProgress, telling the test a part is mid-transfer.
         */
        final CountDownLatch progressed = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);

        /**
         * Does not call super, so progress stays 0 for a held recorder.
         */
        @Override
        public void onProgress(long downloadedBytes, long fileSize) {
            progressed.countDown();
            try {
                // The timed wait's result is ignored: after 30 s a held part simply goes on.
                release.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public void onError(int errorCode, DownloadTask task, Exception e) {
            super.onError(errorCode, task, e);
            // Releasing after recording lets the other held parts end once the failure is known.
            release.countDown();
        }
    }

    /** A download cancelled mid-transfer reports only its stop and frees its name and slot: three in a row fill no slot. */
    @Test
    public void cancelStopsThePartsAndFreesTheNameAndTheSlot() throws Exception {
        byte[] big = randomBytes(2 * CHUNK + 999);
        String url = TransferRoutes.serveFile(server, "files/c.bin", big);
        HeldRecorder[] held = new HeldRecorder[3];
        // Each round uses the same name and url with a fresh MultiChunkDownloadHandler. It cancels
        // once a part is mid-transfer, then lets the held part go.
        for (int i = 0; i < 3; i++) {
            held[i] = new HeldRecorder();
            MultiChunkDownloadHandler handler = new MultiChunkDownloadHandler();
            download("c.bin", url, held[i], handler);
            assertTrue(held[i].progressed.await(30, TimeUnit.SECONDS));
            handler.cancel();
            held[i].release.countDown();
        }
        Recorder recorder = new Recorder();
        // Had a cancelled task kept its name, this submit would be refused with 100001. Had each
        // kept its slot, the three rounds would fill the three slots the pool runs at once, and
        // this await would time out.
        download("c.bin", url, recorder);
        assertEquals(Collections.singletonList("finished"), recorder.await());
        assertArrayEquals(big, saved("c.bin"));
        assertEquals(big.length, recorder.progress);
        for (HeldRecorder cancelled : held) {
            // A cancelled task reports a stop and nothing else: no error and no finish.
            assertEquals(Collections.singletonList("stop"), cancelled.events);
        }
    }

    /** An interrupt of the thread that waits for the parts stops the download: an error, not a finish, and its rows stay. */
    @Test
    public void interruptWhileThePartsRunEndsInError() throws Exception {
        byte[] big = randomBytes(2 * CHUNK + 333);
        String url = TransferRoutes.serveFile(server, "files/i.bin", big);
        // One-element array so the anonymous recorder can hand out the thread it ran on.
        final Thread[] waiting = new Thread[1];
        HeldRecorder held = new HeldRecorder() {
            @Override
            public void onStart(DownloadTask task) {
                // Takes the thread that calls onStart as the one that waits for the parts.
                waiting[0] = Thread.currentThread();
            }
        };
        download("i.bin", url, held);
        assertTrue(held.progressed.await(30, TimeUnit.SECONDS));
        waiting[0].interrupt();
        // Only the task error 100000 arrives, with no part error, and all three part rows stay for
        // a later resume.
        assertEquals(Collections.singletonList("error 100000"), held.await());
        assertEquals(3, DownloadDao.getInstance().queryChunks(url).size());
    }

    /** Holds each task in prepare until the gate opens, counting how many run at once. */
    private static class HeldHandler extends BaseTaskHandler {
        /**
         * Static, so every HeldHandler and subclass shares the counters. running is how many tasks
         * are inside prepare now, and most is the peak, which the test resets before each round.
         */
        static final AtomicInteger running = new AtomicInteger();
        static final AtomicInteger most = new AtomicInteger();
        /**
         * Must be set before a task reaches prepare, or the await fails on null; it is volatile so
         * pool threads see each new latch.
         */
        static volatile CountDownLatch gate;

        @Override
        protected void prepare(DownloadTask task) throws Exception {
            // Raises most to the new running count whenever that count is higher.
            most.accumulateAndGet(running.incrementAndGet(), Math::max);
            gate.await();
            running.decrementAndGet();
        }

        @Override
        protected byte[] readChunk(DownloadTask task) {
            // With an empty read, a zero next size and a file size of 1, a task ends as finished
            // right after prepare returns.
            return new byte[0];
        }

        @Override
        protected void writeChunk(byte[] buff, DownloadTask task) {
        }

        @Override
        protected int nextChunkSize() {
            return 0;
        }

        @Override
        protected long getFileSize() {
            // Returns a non-zero size so the task can finish; the overrides that return 0 end in
            // error 100007.
            return 1;
        }
    }

    @Test
    public void poolRunsThreeAtOnceQueuesTheRestAndRefusesARunningName() throws Exception {
        // Two rounds show that the first round's tasks freed their slots and names.
        for (String round : Arrays.asList("a", "b")) {
            HeldHandler.gate = new CountDownLatch(1);
            HeldHandler.most.set(0);
            Recorder[] recorders = new Recorder[5];
            for (int i = 0; i < 5; i++) {
                recorders[i] = new Recorder();
                NetTaskPoolExecutor.getInstance().submit(new DownloadTask.Builder().setName(round + i)
                        .setTargetUrl(server.url()).setHandler(new HeldHandler())
                        .setTaskHandlerListener(recorders[i]).build());
            }
            // round + 4 is already queued or running, so this duplicate is refused at once with
            // 100001.
            Recorder duplicate = new Recorder();
            NetTaskPoolExecutor.getInstance().submit(new DownloadTask.Builder().setName(round + 4)
                    .setTargetUrl(server.url()).setHandler(new HeldHandler())
                    .setTaskHandlerListener(duplicate).build());
            assertEquals(Collections.singletonList("error 100001"), duplicate.await());
            // Polls up to 100 times at 100 ms, 10 s in all, for three tasks in prepare, then waits
            // 200 ms more so a fourth that wrongly started would show in the count.
            for (int wait = 0; wait < 100 && HeldHandler.running.get() < 3; wait++) {
                Thread.sleep(100);
            }
            Thread.sleep(200);
            assertEquals(3, HeldHandler.running.get());

            HeldHandler.gate.countDown();
            for (Recorder recorder : recorders) {
                assertEquals(Collections.singletonList("finished"), recorder.await());
            }
            // Once the gate opens, the two queued tasks take slots only as others free them, so
            // the peak stays 3.
            assertEquals("round " + round, 3, HeldHandler.most.get());
        }
    }

    @Test
    public void errorStartsTheNextQueuedTask() throws Exception {
        final CountDownLatch open = new CountDownLatch(1);
        Recorder[] recorders = new Recorder[4];
        for (int i = 0; i < 4; i++) {
            recorders[i] = new Recorder();
            // Held until open, then no file size: error 100007.
            NetTaskPoolExecutor.getInstance().submit(new DownloadTask.Builder().setName("e" + i)
                    .setTargetUrl(server.url()).setHandler(new HeldHandler() {
                        @Override
                        protected void prepare(DownloadTask task) throws Exception {
                            open.await();
                        }

                        @Override
                        protected long getFileSize() {
                            return 0;
                        }
                    }).setTaskHandlerListener(recorders[i]).build());
        }
        // Four tasks fill three slots and queue one. Only errors free those slots, so the fourth
        // getting 100007 shows that an error starts the next queued task.
        open.countDown();
        for (Recorder recorder : recorders) {
            assertEquals(Collections.singletonList("error 100007"), recorder.await());
        }
    }

    /** A handler without executor runs to its end inside submit, and the pool can take its name again. */
    @Test
    public void taskWithoutExecutorEndsInsideSubmitAndFreesItsName() {
        // A latch of count zero never blocks prepare.
        HeldHandler.gate = new CountDownLatch(0);
        // The second run reuses "inline" and would be refused if the first run had kept the name.
        for (int i = 0; i < 2; i++) {
            HeldHandler handler = new HeldHandler();
            handler.setExecutor(null);
            Recorder recorder = new Recorder();
            NetTaskPoolExecutor.getInstance().submit(new DownloadTask.Builder().setName("inline")
                    .setTargetUrl(server.url()).setHandler(handler).setTaskHandlerListener(recorder).build());
            assertEquals(Collections.singletonList("finished"), recorder.events);
        }
    }

    /** A task of another type without a handler is refused, freeing its name and its slot. */
    @Test
    public void taskWithoutHandlerIsRefusedAndFreesItsSlot() {
        // Each "plain" task has no type set and no handler and is refused at once. That happens
        // four times, more than the three tasks the pool runs at once.
        for (int i = 0; i < 4; i++) {
            Recorder recorder = new Recorder();
            NetTaskPoolExecutor.getInstance().submit(new DownloadTask.Builder().setName("plain")
                    .setTargetUrl(server.url()).setTaskHandlerListener(recorder).build());
            assertEquals(Collections.singletonList("error 100001"), recorder.events);
        }
        HeldHandler.gate = new CountDownLatch(0);
        HeldHandler handler = new HeldHandler();
        handler.setExecutor(null);
        Recorder recorder = new Recorder();
        NetTaskPoolExecutor.getInstance().submit(new DownloadTask.Builder().setName("held")
                .setTargetUrl(server.url()).setHandler(handler).setTaskHandlerListener(recorder).build());
        // The task submitted after the refusals still runs to its end.
        assertEquals(Collections.singletonList("finished"), recorder.events);
    }

    /** A task that ended, finished or without a file size, runs again when submitted again; a cancel after its end does nothing. */
    @Test
    public void endedTaskRunsAgainWhenSubmittedAgain() {
        HeldHandler.gate = new CountDownLatch(0);
        // The second handler reports size 0, while the first keeps HeldHandler's 1.
        HeldHandler[] handlers = {new HeldHandler(), new HeldHandler() {
            @Override
            protected long getFileSize() {
                return 0;
            }
        }};
        String[] ends = {"finished", "error 100007"};
        for (int i = 0; i < 2; i++) {
            handlers[i].setExecutor(null);
            Recorder recorder = new Recorder();
            DownloadTask task = new DownloadTask.Builder().setName("again" + i).setTargetUrl(server.url())
                    .setHandler(handlers[i]).setTaskHandlerListener(recorder).build();
            NetTaskPoolExecutor.getInstance().submit(task);
            // The same task object is submitted again after its first end and ends the same way
            // again.
            NetTaskPoolExecutor.getInstance().submit(task);
            // A cancel after the end adds no stop.
            handlers[i].cancel();
            assertEquals(Arrays.asList(ends[i], ends[i]), recorder.events);
        }
    }

    /** A retried failure without a message ends the task when it comes again. */
    @Test
    public void repeatedFailureWithoutMessageEndsTheTask() {
        HeldHandler handler = new HeldHandler() {
            @Override
            protected void prepare(DownloadTask task) throws Exception {
                // prepare fails with an Exception that carries no message, and the task reports a
                // single error 100004.
                throw new Exception();
            }
        };
        handler.setExecutor(null);
        Recorder recorder = new Recorder();
        NetTaskPoolExecutor.getInstance().submit(new DownloadTask.Builder().setName("nomsg")
                .setTargetUrl(server.url()).setHandler(handler).setTaskHandlerListener(recorder).build());
        assertEquals(Collections.singletonList("error 100004"), recorder.events);
    }
}
