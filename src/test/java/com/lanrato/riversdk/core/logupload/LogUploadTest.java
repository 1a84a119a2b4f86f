/*
 * Tests log upload in parts against TransferRoutes on the test server. Each case submits a
 * DownloadTask to NetTaskPoolExecutor with either LogZipHandler, which zips the log folder and
 * fills in the file, or LogUploadHandler with one file. Each case collects the outcome strings
 * from a Recorder. The tests cover token renewal, resuming from the server's part count, refusal
 * before zipping, stale or orphaned records, and part answers that must not count. Finished
 * uploads must leave no LogDao record.
 */
package com.lanrato.riversdk.core.logupload;

import com.lanrato.riversdk.common.log.config.LogConfig;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.core.net.chunks.NetTaskPoolExecutor;
import com.lanrato.riversdk.core.net.chunks.TransferTestBase;
import com.lanrato.riversdk.core.upload.db.LogDao;
import com.lanrato.riversdk.core.upload.db.UploadRecord;
import com.lanrato.riversdk.server.TransferRoutes;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LogUploadTest extends TransferTestBase {

    private static final int MB = 1024 * 1024;
    private byte[] gameLog;
    private Recorder recorder;

    /** The game's app start pointed the log folder at files/riversdk_log; 11 MB of logs zip to 3 parts. */
    @Before
    public void writeLogs() throws Exception {
        // The before-step writes 11 MB of random bytes as game.log, so every test has the same
        // content to check after the upload.
        gameLog = randomBytes(11 * MB);
        Files.write(new File(LogConfig.getLogPath(), "game.log").toPath(), gameLog);
    }

    /** The task LogZipHandler fills in, or a plain LogUploadHandler task for one file. */
    private List<String> upload(BaseTaskHandler handler, File file) throws Exception {
        // A new Recorder for each upload keeps outcomes and progress from earlier uploads out of
        // the result.
        recorder = new Recorder();
        // The zip handler gets no path or name, since it supplies the zip file itself.
        NetTaskPoolExecutor.getInstance().submit(new DownloadTask.Builder().setName("log-upload")
                .setTargetUrl(ApiPaths.url(ApiPaths.LOG_UPLOAD_PART))
                .setFilePath(file == null ? null : file.getAbsolutePath()).setFileName(file == null ? null : file.getName())
                .setHandler(handler).setTaskHandlerListener(recorder).build());
        return recorder.await();
    }

    private File zipMade() {
        // The zip is expected in a log_upload folder beside the log folder, and exactly one zip
        // must exist.
        File[] zips = new File(new File(LogConfig.getLogPath()).getParentFile(), "log_upload").listFiles();
        assertEquals(1, zips == null ? 0 : zips.length);
        return zips[0];
    }

    @Test
    public void logFolderIsZippedAndUploadedInPartsRenewingAnExpiredTokenOnce() throws Exception {
        // The token expires at part 2, so the upload must renew once and still finish with one
        // "finished" outcome.
        TransferRoutes.expireTokenAtPart(server, 2);
        assertEquals(Collections.singletonList("finished"), upload(new LogZipHandler(), null));

        TransferRoutes.Upload upload = TransferRoutes.uploads(server).get(0);
        assertEquals(1, upload.renewals);
        // Parts 1 to 3 each arrive once, in order, despite the renewal.
        assertEquals(Arrays.asList(1, 2, 3), upload.received);
        assertArrayEquals(Files.readAllBytes(zipMade().toPath()), upload.assembled);
        // Progress must end at the zip's full length.
        assertEquals(zipMade().length(), recorder.progress);
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload.assembled));
        ByteArrayOutputStream entry = new ByteArrayOutputStream();
        for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
            if (e.getName().equals("game.log")) {
                byte[] buffer = new byte[8192];
                for (int n; (n = zip.read(buffer)) > 0; ) {
                    entry.write(buffer, 0, n);
                }
            }
        }
        // Unzipping the assembled upload must give back game.log byte for byte.
        assertArrayEquals(gameLog, entry.toByteArray());
        assertTrue(LogDao.getInstance().queryAll().isEmpty());
    }

    @Test
    public void stoppedUploadResumesFromTheServersPartCount() throws Exception {
        TransferRoutes.refusePartOnce(server, 2);
        // Refusing part 2 once stops the upload with error 100004 and keeps its record.
        assertEquals(Collections.singletonList("error 100004"), upload(new LogZipHandler(), null));
        UploadRecord record = LogDao.getInstance().queryAll().get(0);
        // The local count is lost: only the server's count can say part 1 arrived.
        LogDao.getInstance().updateFinishedParts(record.getUploadId(), 0);

        // With the local count at 0, resuming must ask the server, skip part 1 and send only parts
        // 2 and 3 in the same upload.
        assertEquals(Collections.singletonList("finished"), upload(new LogZipHandler(), null));
        // One upload on the server shows the resume reused the earlier upload id instead of
        // starting a new one.
        assertEquals(1, TransferRoutes.uploads(server).size());
        TransferRoutes.Upload upload = TransferRoutes.uploads(server).get(0);
        assertEquals(Arrays.asList(1, 2, 3), upload.received);
        assertArrayEquals(Files.readAllBytes(zipMade().toPath()), upload.assembled);
        assertTrue(LogDao.getInstance().queryAll().isEmpty());
    }

    @Test
    public void notAllowedUploadIsRefusedBeforeZipping() throws Exception {
        TransferRoutes.setAllowed(server, false);
        // When uploads are not allowed, the task fails before any part is sent and before any zip
        // is left behind.
        assertEquals(Collections.singletonList("error 100004"), upload(new LogZipHandler(), null));
        assertTrue(TransferRoutes.uploads(server).isEmpty());
        File tempDir = new File(new File(LogConfig.getLogPath()).getParentFile(), "log_upload");
        assertTrue(!tempDir.exists() || tempDir.list().length == 0);
    }

    @Test
    public void recordOfAGoneFileOrAStaleRecordDoesNotBlockTheUpload() throws Exception {
        File gone = new File(activity.getFilesDir(), "gone.zip");
        // The record points at a file that does not exist, and it must not stop the zip upload or
        // survive it.
        LogDao.getInstance().insertRecord(new UploadRecord("old-1", "t", 1, 3, gone.getName(), gone.getAbsolutePath(), 3 * MB));
        assertEquals(Collections.singletonList("finished"), upload(new LogZipHandler(), null));
        assertTrue(LogDao.getInstance().queryAll().isEmpty());

        File log = new File(LogConfig.getLogPath(), "game.log");
        // This record names the real log, but its size of 999 does not match the file, so the
        // upload must start over as a second upload carrying the whole log.
        LogDao.getInstance().insertRecord(new UploadRecord("old-2", "t", 0, 1, log.getName(), log.getAbsolutePath(), 999));
        assertEquals(Collections.singletonList("finished"), upload(new LogUploadHandler(), log));
        List<TransferRoutes.Upload> uploads = TransferRoutes.uploads(server);
        assertEquals(2, uploads.size());
        assertArrayEquals(gameLog, uploads.get(1).assembled);
        // After finishing, no record remains for the log's path.
        assertNull(LogDao.getInstance().findByFilePath(log.getAbsolutePath()));
    }

    @Test
    public void partAnsweredEmptyOrWithoutItsNumberIsNotCounted() throws Exception {
        File log = new File(LogConfig.getLogPath(), "game.log");
        // An empty answer to part 2 must give error 100003 and then error 100000, in that order.
        TransferRoutes.answerPartOnce(server, 2, "");
        assertEquals(Arrays.asList("error 100003", "error 100000"), upload(new LogUploadHandler(), log));
        // An answer without a part number for part 3 fails the same way, so only parts 1 and 2 are
        // counted.
        TransferRoutes.answerPartOnce(server, 3, "{\"code\":1,\"result\":1,\"msg\":\"ok\"}");
        assertEquals(Arrays.asList("error 100003", "error 100000"), upload(new LogUploadHandler(), log));
        assertEquals(2, LogDao.getInstance().findByFilePath(log.getAbsolutePath()).getFinishedParts());

        // A clean third run finishes, and the first server upload assembles the full log, so the
        // three runs extended one upload.
        assertEquals(Collections.singletonList("finished"), upload(new LogUploadHandler(), log));
        assertArrayEquals(gameLog, TransferRoutes.uploads(server).get(0).assembled);
    }
}
